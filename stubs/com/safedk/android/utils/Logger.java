// Stand-in for SafeDK's com.safedk.android.utils.Logger: writes the instrumentation trace lines to logcat.
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
