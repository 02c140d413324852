/*
 * Parsed set of endpoint URLs for one domain entry, written back by toJson under the same keys.
 */
package app.store;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerUrls {
    private String imgUrl;
    private String fileUrl;
    private String customerUrl;
    private String gameStaticUrl;
    private String gameServerUrl;
    private String apiUrl;

    public ServerUrls(JSONObject jsonObject) throws JSONException {
        // The first four keys are required and throw JSONException when missing; the two game URLs
        // default to "".
        this.apiUrl = jsonObject.getString("apiUrl");
        this.imgUrl = jsonObject.getString("imgUrl");
        this.fileUrl = jsonObject.getString("fileUrl");
        this.customerUrl = jsonObject.getString("customerUrl");
        this.gameStaticUrl = jsonObject.optString("gameStaticUrl");
        this.gameServerUrl = jsonObject.optString("gameServerUrl");
    }

    public String getApiUrl() {
        return this.apiUrl;
    }

    public String getCustomerUrl() {
        return this.customerUrl;
    }

    public String getFileUrl() {
        return this.fileUrl;
    }

    public String getGameServerUrl() {
        return this.gameServerUrl;
    }

    public String getGameStaticUrl() {
        return this.gameStaticUrl;
    }

    /**
     * Only the API and customer URLs are checked; the image, file and game URLs may be empty.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(this.apiUrl) && !TextUtils.isEmpty(this.customerUrl);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("apiUrl", this.apiUrl);
        json.put("imgUrl", this.imgUrl);
        json.put("fileUrl", this.fileUrl);
        json.put("customerUrl", this.customerUrl);
        // Empty game URLs are written as "", so the JSON constructor reads the same values back.
        json.put("gameStaticUrl", this.gameStaticUrl);
        json.put("gameServerUrl", this.gameServerUrl);
        return json;
    }
}
