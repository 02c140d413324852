/*
 * Sends analytics events to the ThinkingData SDK (TDAnalytics) as one BaseAnalytics plugin.
 * initialize sets the SDK up only in the main process, only when guests are allowed, and only when
 * an app id and server URL are configured. On success it stores a snapshot of SDK identity values
 * in SdkSettings, marks the plugin ready, runs queued tasks and reports its own init event with
 * the time it took. addCommonParams filters each event through shouldTrack, queues it while not
 * ready, and otherwise passes it to the base class and then to TDAnalytics.track, reporting the
 * outcome to the callback. SDK login follows setUserId, while logout and account deletion log the
 * SDK user out.
 */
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
    private boolean shouldTrack(final String eventName) {
        // SdkSettings is read on each call, so a change to the guest or required flags applies
        // from the next event on. For example, with required mode on, "sdk_purchase_success"
        // passes and any name outside the list is dropped.
        return this.enabled && SdkSettings.getInstance().isGuestAllowed() && (!SdkSettings.getInstance().isRequired() || ThinkingDataPlugin.whitelistedEvents.contains(eventName));
    }

    /**
     * Reads values the SDK holds after TDAnalytics.init. It is called only after init and after
     * the super properties are set, so the snapshot includes them.
     */
    private ThinkingDataInfo buildPresetProperties() {
        final ThinkingDataInfo info = new ThinkingDataInfo();
        info.setSdkVersion("3.2.3");
        info.setDeviceId(TDAnalytics.getDeviceId());
        info.setDistinctId(TDAnalytics.getDistinctId());
        info.setLocalRegion(TDAnalytics.getLocalRegion());
        info.setSuperProperties(TDAnalytics.getSuperProperties());
        info.setPresetProperties(TDAnalytics.getPresetProperties().toEventPresetProperties());
        return info;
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
        final long startTime = SystemClock.elapsedRealtime();
        // Cleared before setup and set again only on the success path, so an empty app id or
        // server URL leaves it false.
        Switches.setReady(false);
        final String appId = SdkSettings.getInstance().getSdkConfig().getThinkingAppId();
        final String serverUrl = SdkSettings.getInstance().getSdkConfig().getThinkingServerUrl();
        // Both values come from the SDK config. If either is null or empty, the plugin is disabled
        // below and the SDK is never set up.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(serverUrl)) {
            Logger.info("SFSDK", "ThinkingData appId:" + appId + ", serverUrl:" + serverUrl);
            // The game SDK's debug mode decides the SDK log level here. setDebugMode can change it
            // later.
            TDAnalytics.enableLog(GameSdk.getInstance().isDebugMode());
            TDAnalytics.init(TDConfig.getInstance(context, appId, serverUrl));
            // Any failure while building or setting the android_id super property is swallowed, so
            // init still completes without it.
            try {
                final HashMap<String, String> superProperties = new HashMap<String, String>();
                superProperties.put("android_id", DeviceInfo.getAndroidId(context));
                TDAnalytics.setSuperProperties(new JSONObject(superProperties));
            }
            catch (Exception ex) {}
            TDAnalytics.enableAutoTrack(63);
            final ThinkingDataInfo presetProperties = this.buildPresetProperties();
            // Stored in SdkSettings and logged as JSON. The same JSON goes into the init event
            // below.
            SdkSettings.getInstance().setThinkingData(presetProperties);
            Logger.info("SFSDK", "ThinkingData: " + presetProperties.toJson());
            // ready is set before executeTasks, so from this point any call to addCommonParams
            // sends its event instead of queuing it.
            ready = true;
            Switches.setReady(true);
            Logger.info("SFSDK", "ThinkingData init successfully.");
            this.executeTasks();
            // Measured from before setup through executeTasks. For example, 250 elapsed
            // milliseconds are reported as "250ms".
            final long elapsed = SystemClock.elapsedRealtime() - startTime;
            final HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("success", Boolean.TRUE);
            params.put("plugin", serviceName);
            params.put("content", presetProperties.toJson());
            params.put("time_interval", elapsed + "ms");
            this.trackEventDelayed("sdk_thinking_success", params);
            return;
        }
        // Disabling makes shouldTrack reject each later event, so nothing is queued for an SDK
        // that was never set up.
        this.enabled = false;
        Logger.error("SFSDK", "ThinkingData appId and serverUrl is null or empty.");
    }

    @Override
    public boolean isInstalled() {
        // Reading a static field of TDAnalytics forces the class to load. If the library is
        // absent, that throws an Error, which only a Throwable catch receives, and the method
        // returns false.
        try {
            final Map<String, ThinkingAnalyticsSDK> sInstances = TDAnalytics.sInstances;
            return true;
        }
        catch (Throwable t) {
            return false;
        }
    }

    @Override
    public void onAccountDeleted(final DeleteResult deleteResult) {
        super.onAccountDeleted(deleteResult);
        TDAnalytics.logout();
    }

    @Override
    public void addCommonParams(final String eventName, final Map map, final EventCallback eventCallback) {
        // An event that fails shouldTrack is dropped without calling the callback.
        if (this.shouldTrack(eventName)) {
            if (!ready) {
                // The event is held under this plugin's serviceName, together with its callback,
                // until init succeeds.
                this.queueEvent(this.serviceName, eventName, map, eventCallback);
                return;
            }
            // The base class handles the event before it goes to the SDK.
            super.addCommonParams(eventName, map, eventCallback);
            try {
                // Success is reported as soon as track returns without throwing. Any exception is
                // reported through onFailed with code -1 and the exception's message.
                TDAnalytics.track(eventName, new JSONObject(map));
                Logger.info("SFSDK", "ThinkingData event " + eventName + " uploaded successfully.");
                if (eventCallback != null) {
                    eventCallback.onSuccess();
                }
            }
            catch (Exception ex) {
                Logger.error("SFSDK", "ThinkingData event " + eventName + " uploaded failed.\n" + ex.getMessage());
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
        // Clears the SDK's account id, as an empty user id does in setUserId.
        TDAnalytics.logout();
    }

    @Override
    public void setDebugMode(final boolean debugMode) {
        super.setDebugMode(debugMode);
        TDAnalytics.enableLog(debugMode);
    }

    @Override
    public void setUserId(final String userId) {
        super.setUserId(userId);
        // A null or empty id logs the SDK user out. Any other id becomes the SDK account id
        // through login.
        if (TextUtils.isEmpty(userId)) {
            TDAnalytics.logout();
            return;
        }
        TDAnalytics.login(userId);
    }
}
