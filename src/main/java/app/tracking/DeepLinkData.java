package app.tracking;

import android.net.Uri;

import org.json.JSONObject;

/**
 * Setter-only holder. Both fields start null until set.
 */
public class DeepLinkData {
    private JSONObject params;
    private Uri deepLink;

    public void setParams(JSONObject params) {
        this.params = params;
    }

    public void setDeepLink(Uri deepLink) {
        this.deepLink = deepLink;
    }
}
