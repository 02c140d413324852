package app.device;

import android.os.SystemClock;

public class ClickUtils {

    private static int lastViewId;
    private static long lastClickTime;

    /**
     * True when the same view was clicked less than 500 ms before.
     */
    public static boolean isFastClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = viewId == lastViewId && now - lastClickTime < 500L;
        lastViewId = viewId;
        lastClickTime = now;
        return fast;
    }
}
