// Stand-in for the AppsFlyer SDK's request listener (af-android-sdk, served only as an AAR).
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {

    void onSuccess();

    void onError(int code, String error);
}
