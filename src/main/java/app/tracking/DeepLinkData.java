package app.tracking;

import android.net.Uri;

import org.json.JSONObject;

/**
 * A deep link the app was opened with and its parameters. Both fields start null until set.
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

    public JSONObject getParams() {
        return params;
    }

    public Uri getDeepLink() {
        return deepLink;
    }
}
