/*
 * Base class for install referrer readers. start calls the subclass's connect, and the subclass
 * then calls fetchReferrer once it is connected or scheduleRetry when it is not. fetchReferrer
 * builds the JSON on a ThreadUtils-scheduled task, passes it to handleReferrerJson and then
 * disconnects. handleReferrerJson stores the JSON as GameSdk extra data and hands the referrer
 * string to processReferrer. processReferrer derives a media source, records it under
 * "sf.conversion.media_source" and reports conversion data to GameSdk. retryCount is shared by
 * every retry of one instance.
 */
package app;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.sf.sdk.common.utils.Security;

import app.device.AttributionMapper;
import app.device.ConfigReader;
import log.Logger;
import entity.ConversionData;
import app.thread.ThreadUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InstallReferrerReader {

    /**
     * Counts the retries this instance has scheduled. It is never reset, so an instance retries at
     * most three times in its lifetime.
     */
    protected int retryCount = 0;

    /**
     * The first entry point and also the re-entry for each retry. It catches Throwable, Errors
     * included, so a failing connect never reaches the caller.
     */
    public void start(Context context) {
        try {
            connect(context);
        } catch (Throwable ex) {
            Logger.error("SFSDK", "Exception occurred while requesting install referrer", ex);
        }
    }

    protected abstract void disconnect();

    protected abstract JSONObject buildReferrerJson() throws RemoteException, JSONException;

    protected abstract void connect(Context context);

    protected void handleReferrerJson(JSONObject json) {
        Logger.info("SFSDK", "The installReferrer is " + json.toString());
        GameSdk.getInstance().setExtraData(json);
        // optString gives "" when the key is absent, and processReferrer then skips all parsing.
        String installReferrer = json.optString("install_referrer");
        processReferrer(installReferrer);
    }

    private static void processReferrer(String query) {
        // The campaign is read once and goes into whichever report is sent.
        String campaign = ConfigReader.getString("sf.conversion.campaign");
        String mediaSource = ConfigReader.getString("sf.conversion.media_source");
        if (!TextUtils.isEmpty(mediaSource)) {
            GameSdk.getInstance().handleConversionData(new ConversionData.Builder()
                    .setCampaign(campaign).setMediaSource(mediaSource).build());
            return;
        }
        if (!TextUtils.isEmpty(query)) {
            Map<String, String> map = AttributionMapper.sourceMap;
            Set<Map.Entry<String, String>> entries = map.entrySet();
            Map<String, String> referringParams = parseReferrerParams(query);
            String source = null;
            // Only the presence of gad_source counts, not its value. The source becomes the mapped
            // value for the key "gad_source", which is null if the map has no such key.
            if (referringParams.containsKey("gad_source")) {
                source = map.get("gad_source");
            } else if (referringParams.containsKey("utm_source") || referringParams.containsKey("pid")) {
                String pid = referringParams.get("pid");
                String utmSource = referringParams.get("utm_source");
                // Entries are walked in the map's iteration order, and within each entry
                // utm_source is tested before pid. The first key found as a substring of either
                // one wins. Example: utm_source "fb_ads" and a key "fb" give that entry's value.
                for (Map.Entry<String, String> entry : entries) {
                    String key = entry.getKey();
                    if (!TextUtils.isEmpty(utmSource) && utmSource.contains(key)) {
                        source = entry.getValue();
                        break;
                    } else if (!TextUtils.isEmpty(pid) && pid.contains(key)) {
                        source = entry.getValue();
                        break;
                    }
                }
                // When no key matched, the raw utm_source becomes the source; a raw pid is never
                // used this way.
                if (TextUtils.isEmpty(source) && !TextUtils.isEmpty(utmSource)) {
                    source = utmSource;
                }
            } else {
                // With none of the known parameters present, the whole undecoded query is searched
                // for each key as a substring.
                for (Map.Entry<String, String> entry : entries) {
                    String key = entry.getKey();
                    if (query.contains(key)) {
                        source = entry.getValue();
                        break;
                    }
                }
            }
            Logger.info("SFSDK", "The installReferrer media source is " + source);
            // Read again so that a value stored since the check at the top is neither overwritten
            // nor reported a second time.
            String mediaSourceSF = ConfigReader.getString("sf.conversion.media_source");
            if (!TextUtils.isEmpty(source) && TextUtils.isEmpty(mediaSourceSF)) {
                ConfigReader.putString("sf.conversion.media_source", source);
                GameSdk.getInstance().handleConversionData(new ConversionData.Builder()
                        .setCampaign(campaign).setMediaSource(source).build());
            }
        }
    }

    protected void scheduleRetry(Context context) {
        if (retryCount < 3) {
            retryCount++;
            // The failed client is released before the wait; connect would also release it when
            // start runs again.
            disconnect();
            // The delay doubles with each retry: retry 1 waits 2^1 = 2 s, retry 2 waits 4 s and
            // retry 3 waits 8 s. After that, calls do nothing.
            double power = Math.pow(2, Math.min(6, retryCount));
            long delay = TimeUnit.SECONDS.toMillis((long) power);
            // Posted to the main thread, where start reruns connect with the same context.
            ThreadUtils.postDelayedOnMain(new Runnable() {
                @Override
                public void run() {
                    start(context);
                }
            }, delay);
        }
    }

    protected void fetchReferrer() {
        // The referrer read runs on a ThreadUtils scheduled task, not on the connection listener's
        // thread.
        ThreadUtils.executeScheduled(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = buildReferrerJson();
                    // Null or empty JSON is dropped without being handled.
                    if (json != null && json.length() > 0) {
                        handleReferrerJson(json);
                    }
                } catch (Exception ex) {
                    Logger.error("SFSDK", "Error occurred while getting install referrer", ex);
                } finally {
                    // Runs whether the build succeeded, threw or came back empty. It must come
                    // after buildReferrerJson, because disconnect clears the subclass's client.
                    disconnect();
                }
            }
        });
    }

    /**
     * Trims the query, passes it through Security.urlDecode and splits it on '&' or ';'. Example:
     * a decoded "a=1;b;=2" gives {a="1", b=""}, and "=2" is dropped for its empty name. For a
     * repeated name, the later value replaces the earlier one. An exception is logged, and the
     * pairs parsed before it are still returned.
     */
    private static Map<String, String> parseReferrerParams(String query) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(query)) {
            try {
                String referrerToDecode = query.trim();
                String decoded = Security.urlDecode(referrerToDecode);
                for (String param : decoded.split("[&;]")) {
                    if (!TextUtils.isEmpty(param)) {
                        int equalsSign = param.indexOf('=');
                        if (equalsSign == -1) {
                            // A bare name maps to "", so containsKey("pid") is true but the pid
                            // value counts as empty in the matching loop.
                            params.put(param.trim(), "");
                        } else {
                            String name = param.substring(0, equalsSign).trim();
                            String value = param.substring(equalsSign + 1).trim();
                            if (!TextUtils.isEmpty(name)) {
                                params.put(name, value);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.error("SFSDK", "Error parsing install referrer", ex);
            }
        }
        return params;
    }
}
