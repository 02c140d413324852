// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk), served only as an AAR: keeps the
// events, ad revenue and customer user id it is given in memory, answers every request at once,
// and reports conversion data (once it is set and the SDK is started) and app-open links to the
// conversion listener.
package com.appsflyer;

import android.content.Context;
import android.util.Pair;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;

    private final String appsFlyerUid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().replace("-", "");
    private final List<Pair<String, Map<String, Object>>> events = new CopyOnWriteArrayList<>();
    private final List<Pair<AFAdRevenueData, Map<String, Object>>> adRevenues = new CopyOnWriteArrayList<>();
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private Map<String, Object> conversionData;
    private boolean started;
    private String customerUserId;
    private boolean debugLog;

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    /**
     * Fails with code 41 (no dev key) when neither init nor this call gave a dev key.
     */
    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        if (devKey != null) {
            this.devKey = devKey;
        }
        if (this.devKey == null || this.devKey.isEmpty()) {
            if (listener != null) {
                listener.onError(41, "No dev key");
            }
            return;
        }
        started = true;
        if (listener != null) {
            listener.onSuccess();
        }
        reportConversionData();
    }

    /** Stand-in only: the attribution the AppsFlyer servers would answer for this install. */
    public void setConversionData(Map<String, Object> data) {
        conversionData = data == null ? null : new HashMap<>(data);
        reportConversionData();
    }

    /** Stand-in only: the app was opened through an attribution link with these parameters. */
    public void openAttributionLink(Map<String, String> params) {
        if (conversionListener != null) {
            conversionListener.onAppOpenAttribution(params);
        }
    }

    private void reportConversionData() {
        if (started && conversionListener != null && conversionData != null) {
            conversionListener.onConversionDataSuccess(new HashMap<>(conversionData));
        }
    }

    public String getSdkVersion() {
        return "stand-in";
    }

    public String getAppsFlyerUID(Context context) {
        return appsFlyerUid;
    }

    public String getAttributionId(Context context) {
        return null;
    }

    public String getOutOfStore(Context context) {
        return null;
    }

    public void setDebugLog(boolean debug) {
        debugLog = debug;
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public void setMinTimeBetweenSessions(int seconds) {
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    /**
     * Answers onSuccess once started, else onError with code 10 (not started), as the SDK drops
     * events it cannot send.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        if (!started) {
            if (listener != null) {
                listener.onError(10, "AppsFlyer SDK is not started");
            }
            return;
        }
        events.add(new Pair<>(eventName, eventValues == null ? new HashMap<>() : new HashMap<>(eventValues)));
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void logAdRevenue(AFAdRevenueData adRevenueData, Map<String, Object> additionalParameters) {
        adRevenues.add(new Pair<>(adRevenueData, additionalParameters));
    }

    /** Stand-in only: the events logged so far, oldest first. */
    public List<Pair<String, Map<String, Object>>> getLoggedEvents() {
        return events;
    }

    /** Stand-in only: the ad revenue logged so far, oldest first. */
    public List<Pair<AFAdRevenueData, Map<String, Object>>> getLoggedAdRevenue() {
        return adRevenues;
    }

    /** Stand-in only: whether debug logging is on. */
    public boolean isDebugLog() {
        return debugLog;
    }
}
