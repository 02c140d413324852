/*
 * Stores and reads the SDK's settings. Strings, ints and longs go into the shared preferences file
 * that SharedPrefs opens for the application. Every call fetches that file again through
 * SdkInitializer.getApplication, so the application has to be set before the first read or write.
 */
package app.device;

import android.content.SharedPreferences;

import app.sdk.SdkInitializer;

/**
 * The SDK's persistent key/value store: one SharedPreferences file of the application. Absent
 * strings read as "".
 */
public class ConfigReader {

    private static SharedPreferences prefs() {
        return SharedPrefs.getPreferences(SdkInitializer.getApplication());
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /**
     * A stored value, or "" when none was written.
     */
    public static String getConfigValue(String key) {
        // getConfigValue has the same result as getString(key).
        return getString(key);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory value at once, so later reads see it, and writes it to disk
        // in the background.
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
