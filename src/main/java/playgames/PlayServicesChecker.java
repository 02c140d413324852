package playgames;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import log.Logger;

/**
 * Whether Google Play services can be used on this device.
 */
public class PlayServicesChecker {
    private static final int REQUEST_CODE = 9000;

    public static boolean isPlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * True when Play services is ready. Otherwise shows Google's dialog to fix it, when the error
     * is one the user can resolve, and returns false.
     */
    public static boolean showErrorDialogIfNeeded(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int code = availability.isGooglePlayServicesAvailable(activity);
        if (code == ConnectionResult.SUCCESS) {
            return true;
        }
        Logger.error("SFSDK", "The Google play service is unavailable, code:" + code);
        if (availability.isUserResolvableError(code)) {
            availability.showErrorDialogFragment(activity, code, REQUEST_CODE);
        }
        return false;
    }
}
