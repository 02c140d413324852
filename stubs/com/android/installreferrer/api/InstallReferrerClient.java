// Stand-in for the Play Install Referrer library (com.android.installreferrer:installreferrer),
// served only as an AAR: connects at once and answers the referrer a host or test has set.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

public class InstallReferrerClient {
    private static volatile String referrer;
    private static volatile long installBeginSeconds = System.currentTimeMillis() / 1000;

    private boolean ready;

    private InstallReferrerClient() {
    }

    /** Stand-in only: the referrer string Play would hand this install, for example "utm_source=google-play". */
    public static void setReferrer(String installReferrer) {
        referrer = installReferrer;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(InstallReferrerStateListener listener) {
        ready = true;
        listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
    }

    public boolean isReady() {
        return ready;
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!ready) {
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        }
        return new ReferrerDetails(referrer, installBeginSeconds);
    }

    public void endConnection() {
        ready = false;
    }

    public static final class Builder {

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public static final class InstallReferrerResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int DEVELOPER_ERROR = 3;
        public static final int PERMISSION_ERROR = 4;
    }
}
