package app.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file, the one ConfigReader reads and writes.
 */
public class SharedPrefs {

    private static final String PREFS_NAME = "com.sf.sdk";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
