package analytics;

import android.content.Context;

import java.util.Locale;
import java.util.Map;

import analytics2.AnalyticsManager;
import app.device.DeviceInfo;
import app.device.Md5Utils;

/**
 * Static helpers for code outside the analytics plugins.
 */
public final class Analytics {

    private Analytics() {
    }

    public static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Sends the event to every analytics plugin.
     */
    public static void logEvent(String eventName, Map<String, Object> params) {
        AnalyticsManager.getInstance().trackEvent(eventName, params, null);
    }

    /**
     * The upper-case MD5 of the ANDROID_ID, the form in which test devices are named to consent
     * tools.
     */
    public static String getHashedDeviceId(Context context) {
        String hash = Md5Utils.md5(DeviceInfo.getAndroidId(context));
        return hash == null ? null : hash.toUpperCase(Locale.US);
    }
}
