/*
 * Stores device-level settings in the SDK's default preferences file through PrefsStore.
 */
package app.prefs;

import android.content.Context;

public class DevicePrefs {

    private final PrefsStore prefs;

    public DevicePrefs(Context context) {
        prefs = new PrefsStore(context);
    }

    public String getDeviceId() {
        return prefs.getString("device_id");
    }

    public void setDeviceId(String id) {
        prefs.putString("device_id", id);
    }

    public int getFlushInterval() {
        return prefs.getInt("flush_interval", 10 * 1000);
    }

    public int getFlushSize() {
        return prefs.getInt("flush_size", 1);
    }
}
