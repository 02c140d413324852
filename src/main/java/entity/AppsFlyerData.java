/*
 * Collects attribution details and renders them as a JSON string. Callers fill the fields through
 * setters, then toJson writes each one under a fixed key; getData and setData read and write the
 * conversion data.
 */
package entity;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerData {
    private String sdkVersion;
    private String appsFlyerUid;
    private String attributionId;
    private String outOfStore;
    private String conversionData;

    public String getData() {
        return this.conversionData;
    }

    public void setAppsFlyerUid(String appsFlyerUid) {
        this.appsFlyerUid = appsFlyerUid;
    }

    public void setAttributionId(String attributionId) {
        this.attributionId = attributionId;
    }

    public void setData(String conversionData) {
        this.conversionData = conversionData;
    }

    public void setOutOfStore(String outOfStore) {
        this.outOfStore = outOfStore;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * org.json's put removes the key when the value is null, so a field that was never set is
     * missing from the string rather than written as null; with only setSdkVersion("x") called the
     * result is {"sdkVersion":"x"}. A JSONException is caught and printed, and the partly filled
     * object is still returned.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("sdkVersion", this.sdkVersion);
            json.put("appsFlyerUID", this.appsFlyerUid);
            json.put("attributionId", this.attributionId);
            json.put("outOfStore", this.outOfStore);
            // A string value, so even JSON text stored here is written as a quoted string, not as
            // a nested object.
            json.put("conversionData", this.conversionData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
