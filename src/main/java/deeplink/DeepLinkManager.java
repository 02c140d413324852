package deeplink;

import android.net.Uri;

import java.util.Map;

import org.json.JSONObject;

import api.ResultCallback;
import app.thread.ThreadUtils;
import app.tracking.DeepLinkData;
import log.Logger;

/**
 * Hands the deep links the attribution SDK opens the app with to the game's listener, on the UI
 * thread.
 */
public final class DeepLinkManager {
    private static ResultCallback<DeepLinkData> listener;

    private DeepLinkManager() {
    }

    public static void setListener(ResultCallback<DeepLinkData> callback) {
        listener = callback;
    }

    /**
     * The attribution parameters of an app open; the link itself is under "link".
     */
    public static void onAppOpenAttribution(Map params) {
        final ResultCallback<DeepLinkData> callback = listener;
        if (callback == null || params == null) {
            return;
        }
        final DeepLinkData data = new DeepLinkData();
        data.setParams(new JSONObject(params));
        Object link = params.get("link");
        if (link != null) {
            data.setDeepLink(Uri.parse(link.toString()));
        }
        Logger.info("SFSDK", "Deep link opened: " + link);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(data);
            }
        });
    }
}
