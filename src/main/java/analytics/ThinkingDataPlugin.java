package analytics;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

import entity.ThinkingDataInfo;

import app.device.DeviceInfo;
import app.device.ProcessUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import analytics2.BaseAnalytics;

import org.json.JSONObject;

import app.GameSdk;
import app.settings.SdkSettings;
import model.DeleteResult;

import log.Logger;

import api.EventCallback;

import flags.Switches;

public class ThinkingDataPlugin extends BaseAnalytics {
    // Events that are still sent when only the required events may be tracked
    private static final List whitelistedEvents = new ArrayList() {
        {
            this.add("sdk_login_success");
            this.add("sdk_purchase_success");
            this.add("sdk_ad_revenue");
        }
    };

    /**
     * An event passes only if the plugin is not disabled and guests are allowed. When only required
     * events may be tracked, only the whitelisted names get through. Events that pass before init
     * completes are queued.
     */
    private boolean shouldTrack(final String s) {
        return this.enabled && SdkSettings.getInstance().isGuestAllowed() && (!SdkSettings.getInstance().isRequired() || ThinkingDataPlugin.whitelistedEvents.contains(s));
    }

    private ThinkingDataInfo buildPresetProperties() {
        final ThinkingDataInfo socialLogin = new ThinkingDataInfo();
        socialLogin.setSdkVersion("3.2.3");
        socialLogin.setDeviceId(TDAnalytics.getDeviceId());
        socialLogin.setDistinctId(TDAnalytics.getDistinctId());
        socialLogin.setLocalRegion(TDAnalytics.getLocalRegion());
        socialLogin.setSuperProperties(TDAnalytics.getSuperProperties());
        socialLogin.setPresetProperties(TDAnalytics.getPresetProperties().toEventPresetProperties());
        return socialLogin;
    }

    @Override
    public void initialize(final Context context, final String serviceName) {
        super.initialize(context, serviceName);
        // On every early return below this stays false, so addCommonParams queues events until
        // init completes, or drops them once the plugin is disabled.
        ready = false;
        if (!SdkSettings.getInstance().isGuestAllowed()) {
            Logger.warn("SFSDK", "ThinkingData analytic plugin is not enabled.");
            return;
        }
        // The SDK is set up only in the main process. Other processes disable the plugin.
        if (!ProcessUtils.isMainProcess(context)) {
            Logger.warn("SFSDK", "Non-main process does not initialize the ThinkingData SDK.");
            this.enabled = false;
            return;
        }
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        // Switches stays not ready during init and is set to ready together with the ready field.
        Switches.setReady(false);
        final String appId = SdkSettings.getInstance().getSdkConfig().getThinkingAppId();
        final String serverUrl = SdkSettings.getInstance().getSdkConfig().getThinkingServerUrl();
        // Both the app id and the server URL must be non-empty. Otherwise the plugin is disabled
        // instead of initialized.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(serverUrl)) {
            Logger.info("SFSDK", "ThinkingData appId:" + appId + ", serverUrl:" + serverUrl);
            TDAnalytics.enableLog(GameSdk.getInstance().isDebugMode());
            TDAnalytics.init(TDConfig.getInstance(context, appId, serverUrl));
            // A failure to set the android_id super property is ignored, so init still completes.
            try {
                final HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("android_id", DeviceInfo.getAndroidId(context));
                TDAnalytics.setSuperProperties(new JSONObject((Map)hashMap));
            }
            catch (Exception ex) {}
            TDAnalytics.enableAutoTrack(63);
            // These are read after init and after the super properties are set, so they include
            // the android_id set above.
            final ThinkingDataInfo presetProperties = this.buildPresetProperties();
            SdkSettings.getInstance().setThinkingData(presetProperties);
            Logger.info("SFSDK", "ThinkingData: " + presetProperties.toJson());
            ready = true;
            Switches.setReady(true);
            Logger.info("SFSDK", "ThinkingData init successfully.");
            // This runs after ready is set, so tasks run here see the plugin as initialized.
            this.executeTasks();
            // The init duration in milliseconds is reported as text, for example 42 becomes "42ms"
            // in time_interval.
            final long n = SystemClock.elapsedRealtime() - elapsedRealtime;
            final HashMap<String, Object> hashMap2 = new HashMap<String, Object>();
            hashMap2.put("success", Boolean.TRUE);
            hashMap2.put("plugin", serviceName);
            hashMap2.put("content", presetProperties.toJson());
            hashMap2.put("time_interval", n + "ms");
            this.trackEventDelayed("sdk_thinking_success", (Map)hashMap2);
            return;
        }
        this.enabled = false;
        Logger.error("SFSDK", "ThinkingData appId and serverUrl is null or empty.");
    }

    @Override
    public boolean isInstalled() {
        try {
            final Map<String, ThinkingAnalyticsSDK> sInstances = TDAnalytics.sInstances;
            return true;
        }
        catch (Throwable t) {
            return false;
        }
    }

    @Override
    public void onAccountDeleted(final DeleteResult timestampPair) {
        super.onAccountDeleted(timestampPair);
        TDAnalytics.logout();
    }

    @Override
    public void addCommonParams(final String s, final Map map, final EventCallback eventCallback) {
        // Events that shouldTrack rejects are dropped without calling the callback.
        if (this.shouldTrack(s)) {
            if (!ready) {
                this.queueEvent(this.serviceName, s, map, eventCallback);
                return;
            }
            super.addCommonParams(s, map, eventCallback);
            try {
                // The callback gets onSuccess once track returns, or onFailed with code -1 if it
                // throws.
                TDAnalytics.track(s, new JSONObject(map));
                Logger.info("SFSDK", "ThinkingData event " + s + " uploaded successfully.");
                if (eventCallback != null) {
                    eventCallback.onSuccess();
                }
            }
            catch (Exception ex) {
                Logger.error("SFSDK", "ThinkingData event " + s + " uploaded failed.\n" + ex.getMessage());
                ex.printStackTrace();
                if (eventCallback != null) {
                    eventCallback.onFailed(-1, ex.getMessage());
                }
            }
        }
    }

    @Override
    public void onLogout() {
        super.onLogout();
        TDAnalytics.logout();
    }

    @Override
    public void setOptedOut(final boolean optedOut) {
        super.setOptedOut(optedOut);
        TDAnalytics.enableLog(optedOut);
    }

    @Override
    public void setUserId(final String userId) {
        super.setUserId(userId);
        // A null or empty user id logs out instead of logging in.
        if (TextUtils.isEmpty(userId)) {
            TDAnalytics.logout();
            return;
        }
        TDAnalytics.login(userId);
    }
}
