/*
 * Gathers an analytics SDK's identifiers and property sets and renders them as a JSON string
 * through toJson.
 */
package entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingDataInfo {
    private String deviceId;
    private String distinctId;
    private String localRegion;
    /**
     * Held by reference, so changes made to the caller's object before toJson runs appear in its
     * output.
     */
    private JSONObject superProperties;
    private JSONObject presetProperties;
    private String sdkVersion;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDistinctId(String distinctId) {
        this.distinctId = distinctId;
    }

    public void setLocalRegion(String localRegion) {
        this.localRegion = localRegion;
    }

    public void setPresetProperties(JSONObject presetProperties) {
        this.presetProperties = presetProperties;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSuperProperties(JSONObject superProperties) {
        this.superProperties = superProperties;
    }

    /**
     * The two property objects are embedded as nested JSON objects, not strings, and null fields
     * are omitted because put with null removes the key. The string is produced at call time, so
     * later changes to the property objects do not alter a string already returned. On a
     * JSONException the error is printed and the partial object is still returned.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("sdkVersion", this.sdkVersion);
            json.put("deviceId", this.deviceId);
            json.put("distinctId", this.distinctId);
            json.put("localRegion", this.localRegion);
            json.put("superProperties", this.superProperties);
            json.put("presetProperties", this.presetProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
