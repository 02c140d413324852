// Stand-in for Play services' com.google.android.gms.common.GoogleApiAvailability (play-services-basement is
// served only as an AAR). Play services is taken as present on this machine: every check answers SUCCESS,
// or the status code the caller sets (setLocalStatusCode, e.g. 1 SERVICE_MISSING).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static volatile int localStatusCode = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public static void setLocalStatusCode(int statusCode) {
        localStatusCode = statusCode;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return localStatusCode;
    }

    /** Missing (1), out of date (2), disabled (3) and invalid (9) Play services are what a user can fix. */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }

    /** There is no Play services app here to repair, so no dialog is shown. */
    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        return false;
    }
}
