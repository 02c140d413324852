// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): only what this project calls.
package com.applovin.sdk;

import android.app.Activity;

/**
 * The CMP answers at once with AppLovinStandIn.cmpResult: "form not required" unless set; null
 * means the form was shown and completed.
 */
public class AppLovinCmpService {

    public void showCmpForExistingUser(Activity activity, OnCompletedListener listener) {
        AppLovinCmpError.Code code = AppLovinStandIn.cmpResult;
        AppLovinCmpError error = code == null ? null : new AppLovinCmpError(code, "CMP flow ended: " + code);
        if (listener != null) {
            listener.onCompleted(error);
        }
    }

    public interface OnCompletedListener {
        void onCompleted(AppLovinCmpError error);
    }
}
