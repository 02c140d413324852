/*
 * Wraps one private SharedPreferences file named after the SDK, with null defaults for strings.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    private final SharedPreferences preferences;

    public PrefsStore(Context context) {
        this(context, null);
    }

    public PrefsStore(Context context, String name) {
        // A null name uses the base file; the name "abc" gives "com.sf.sdk.analytics_abc", so each
        // name has its own file.
        preferences = context.getSharedPreferences(name == null ?
                "com.sf.sdk.analytics" : "com.sf.sdk.analytics_" + name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
