// Stand-in for the ThinkingData SDK's preset properties (thinkingdata-android, which no registry
// serves): the properties the SDK adds to every event.
package cn.thinkingdata.analytics;

import android.os.Build;

import org.json.JSONObject;

public class TDPresetProperties {
    private final String deviceId;

    TDPresetProperties(String deviceId) {
        this.deviceId = deviceId;
    }

    public JSONObject toEventPresetProperties() {
        JSONObject json = new JSONObject();
        try {
            json.put("#device_id", deviceId);
            json.put("#os", "Android");
            json.put("#os_version", Build.VERSION.RELEASE);
            json.put("#device_model", Build.MODEL);
        } catch (Exception ignored) {
        }
        return json;
    }
}
