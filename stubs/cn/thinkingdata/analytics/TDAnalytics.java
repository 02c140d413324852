// Stand-in for the ThinkingData SDK (cn.thinkingdata:thinkingdata-android), which no registry
// serves: keeps the events, super properties and login id it is given in memory, once initialized.
package cn.thinkingdata.analytics;

import android.util.Pair;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracked events are only kept in memory for getTrackedEvents and are never sent to the config's
 * server URL, unlike the ThinkingData SDK.
 */
public class TDAnalytics {
    /** The initialized instances by app id. */
    public static final Map<String, ThinkingAnalyticsSDK> sInstances = new ConcurrentHashMap<>();

    private static final String deviceId = UUID.randomUUID().toString();
    private static final List<Pair<String, JSONObject>> events = new CopyOnWriteArrayList<>();
    private static JSONObject superProperties = new JSONObject();
    private static String loginId;
    private static boolean logEnabled;
    private static int autoTrackTypes;

    public static void init(TDConfig config) {
        sInstances.put(config.getAppId(), new ThinkingAnalyticsSDK(config));
    }

    public static void enableLog(boolean enable) {
        logEnabled = enable;
    }

    /**
     * Only stores the flags: no events are ever tracked automatically here, whereas the SDK
     * records app start and end events on its own once auto-tracking is enabled.
     */
    public static void enableAutoTrack(int types) {
        autoTrackTypes = types;
    }

    public static void setSuperProperties(JSONObject properties) {
        try {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                superProperties.put(key, properties.get(key));
            }
        } catch (Exception ignored) {
        }
    }

    public static JSONObject getSuperProperties() {
        try {
            return new JSONObject(superProperties.toString());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static void login(String id) {
        loginId = id;
    }

    public static void logout() {
        loginId = null;
    }

    /**
     * Dropped until init, as the SDK does. Super properties are merged under the event's own.
     */
    public static void track(String eventName, JSONObject properties) {
        if (sInstances.isEmpty()) {
            return;
        }
        JSONObject event = getSuperProperties();
        try {
            if (properties != null) {
                for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    event.put(key, properties.get(key));
                }
            }
            event.putOpt("#account_id", loginId);
            event.put("#distinct_id", getDistinctId());
        } catch (Exception ignored) {
        }
        events.add(new Pair<>(eventName, event));
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getDistinctId() {
        return deviceId;
    }

    public static String getLocalRegion() {
        return Locale.getDefault().getCountry();
    }

    public static TDPresetProperties getPresetProperties() {
        return new TDPresetProperties(deviceId);
    }

    /** Stand-in only: the events tracked so far, oldest first. */
    public static List<Pair<String, JSONObject>> getTrackedEvents() {
        return events;
    }

    /** Stand-in only: whether logging is on. */
    public static boolean isLogEnabled() {
        return logEnabled;
    }
}
