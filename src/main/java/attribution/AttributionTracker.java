package attribution;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.JsonCallback;
import app.api.SignedRequest;
import app.device.DeviceInfo;
import log.Logger;

/**
 * In-house attribution: reports the app open and ad revenue of this install, with the current user
 * and the extra data (install referrer, registration data), to the SDK's own log service at the
 * attribution API url. Nothing is reported before init, that is while attribution is disabled.
 */
public final class AttributionTracker {
    private static final String LOG_PATH = "/server/sdkclient/log";

    private static volatile String key;
    private static volatile String apiUrl;
    private static volatile String userId;
    private static volatile JSONObject extraData;

    private AttributionTracker() {
    }

    /**
     * The first init reports the app open.
     */
    public static void init(Context context, String attributionKey, String attributionApiUrl) {
        boolean first = apiUrl == null;
        key = attributionKey;
        apiUrl = attributionApiUrl;
        if (first) {
            report("app_open", new JSONObject());
        }
    }

    /**
     * Restarts with a new API url, for example after the domain route changed.
     */
    public static void start(Context context, String attributionKey, String attributionApiUrl) {
        init(context, attributionKey, attributionApiUrl);
    }

    public static void setExtraData(JSONObject data) {
        extraData = data;
    }

    public static void setUserId(String uid) {
        userId = uid;
    }

    /**
     * Forgets the user on logout; the install's extra data stays.
     */
    public static void reset() {
        userId = null;
    }

    public static void report(String eventName, JSONObject data) {
        String url = apiUrl;
        if (TextUtils.isEmpty(url)) {
            Logger.warn("SFSDK", "Attribution is not initialized, " + eventName + " is not reported.");
            return;
        }
        JSONObject record = new JSONObject();
        try {
            record.put("eventname", eventName);
            record.putOpt("key", key);
            record.putOpt("uid", userId);
            record.putOpt("device_id", DeviceInfo.getDeviceId());
            record.putOpt("extra", extraData);
            record.put("data", data);
            record.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            Logger.error("SFSDK", "Attribution record failed.", e);
            return;
        }
        final JSONArray records = new JSONArray().put(record);
        new SignedRequest.Builder(url.replaceAll("/+$", "") + LOG_PATH).addParam("json", records.toString()).build().post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Logger.info("SFSDK", "Attribution reported " + records.toString());
            }

            @Override
            public void onFailed(int errorCode, String message) {
                Logger.error("SFSDK", "Attribution report failed. [" + errorCode + "]" + message);
            }
        });
    }
}
