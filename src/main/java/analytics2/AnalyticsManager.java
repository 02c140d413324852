package analytics2;

import android.text.TextUtils;

import app.store.BasePurchase;
import app.store.BillingFailure;
import model.DeleteResult;
import entity.User;
import app.tracking.PlayerScore;
import app.tracking.PurchaseInfo;
import app.tracking.RoleInfo;

import log.Logger;

import api.EventCallback;

import plugin.PluginInfo;
import plugin.PluginManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Forwards lifecycle and tracking events to every registered Analytics plugin, keyed by plugin
 * name. Each plugin is called inside its own try/catch, so one failing plugin is logged and the
 * rest are still notified.
 */
public class AnalyticsManager {

    public static AnalyticsManager getInstance() {
        return (AnalyticsManager) PluginManager.getInstance().getAnalyticsManager();
    }

    /**
     * One leading letter plus up to 49 letters, digits or '_', so 1 to 50 characters: "a1_b"
     * matches, "1ab" and a 51-character name do not. Flag 2 is Pattern.CASE_INSENSITIVE.
     */
    private static final Pattern EVENT_NAME_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z\\d_]{0,49}$", 2);

    private static boolean isValidName(String str) {
        return str != null && EVENT_NAME_PATTERN.matcher(str).matches();
    }

    /**
     * True while a plugin registered under the name "AppsFlyer" is in plugins. It decides which
     * plugin receives the callback in trackEvent.
     */
    private boolean appsFlyerRegistered;

    /**
     * Maps plugin name to the list of Runnables queued by runWhenReady.
     */
    private final Map pendingTasks = new ConcurrentHashMap();
    private final Map<String, Analytics> plugins = new ConcurrentHashMap<>();

    private Analytics getPlugin(String eventName) {
        // The isEmpty check returns null before any lookup when no plugin is registered.
        return plugins.isEmpty() ? null : (Analytics) plugins.get(eventName);
    }

    /**
     * Both the event name and every param key must match EVENT_NAME_PATTERN. Param values are not
     * checked, and a null or empty map passes.
     */
    private boolean checkEventValid(String eventName, Map map) {
        try {
            if (TextUtils.isEmpty(eventName)) {
                Logger.error("SFSDK", "The event name cannot be null or empty.");
                return false;
            }
            if (!isValidName(eventName)) {
                Logger.error("SFSDK", "The event name " + eventName + " is invalid. The event name must be string that starts with English letter, and contains letter, number, and '_'. The max length of the event name is 50.");
                return false;
            }
            if (map != null && !map.isEmpty()) {
                Iterator it = map.entrySet().iterator();
                while (it.hasNext()) {
                    // A non-String key throws ClassCastException here, which the catch below turns
                    // into an internal-error report and a false result.
                    String key = (String) ((Entry) it.next()).getKey();
                    if (TextUtils.isEmpty(key)) {
                        Logger.error("SFSDK", "The params cannot contain null or empty property name.");
                        return false;
                    }
                    if (!isValidName(key)) {
                        Logger.error("SFSDK", "The property name " + key + " is invalid. The property name must be string that starts with English letter, and contains letter, number, and '_'. The max length of the event name is 50.");
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            // The failure is reported to all plugins as an internal error as well as logged.
            String str = "AnalyticsManager:checkEventValid:" + eventName + " with exception:" + e.getMessage();
            getInstance().notifySdkInternalError(str);
            Logger.error("SFSDK", "Check event valid failed with exception:" + e.getMessage());
            return false;
        }
    }

    /**
     * Returns the stored list itself, or null when nothing was ever queued for that name.
     */
    public List getPendingTasks(String pluginName) {
        return (List) pendingTasks.get(pluginName);
    }

    /**
     * Same pattern as the other notify methods: each plugin call is isolated so a failure is
     * logged and the loop continues.
     */
    public void notifyLinkFailed(int eventType, int returnCode, String errorMessage) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onLinkFailed(eventType, returnCode, errorMessage);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onLinkFailed failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifyLinkSuccess(int eventType, User eventRecord) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onLinkSuccess(eventType, eventRecord);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onLinkSuccess failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifyRegister(User eventRecord) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onRegister(eventRecord);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onRegister failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifyEmailVerify(String pluginName, String EventName) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.trackEmailVerify(pluginName, EventName);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onEmailVerify failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifySdkParseError(String interfaceName, String filed, String errorDetail) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.trackParseError(interfaceName, filed, errorDetail);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onSdkParseError failed." + analytics.getClass().getName());
            }
        }
    }

    /**
     * Only the plugin entry is removed. Tasks queued for this name in pendingTasks stay.
     */
    public void unregisterPlugin(PluginInfo pluginInfo) {
        if (pluginInfo != null) {
            this.plugins.remove(pluginInfo.getName());
            if (TextUtils.equals(pluginInfo.getName(), "AppsFlyer")) {
                this.appsFlyerRegistered = false;
            }
        }
    }

    public void notifyInitStart() {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onInitStart();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onInitStart failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifyLoginFailed(int eventType, int returnCode, String errorMessage) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onLoginFailed(eventType, returnCode, errorMessage);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onLoginFailed failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifyInitSuccess() {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onInitSuccess();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onInitSuccess failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifySdkInternalError(String errorMessage) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.trackInternalError(errorMessage);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onSdkInternalError failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifyLogout() {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onLogout();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onLogout failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifySetUserId(String userId) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.setUserId(userId);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin setUserId failed." + analytics.getClass().getName());
            }
        }
    }

    /**
     * Unlike the other notify methods there is no try/catch here, so an exception from one
     * plugin's executeTasks stops the loop and reaches the caller.
     */
    public void notifyTick() {
        for (Analytics analytics : plugins.values()) {
            analytics.executeTasks();
        }
    }

    public void notifyGameCustomReview(float rating, String reviewText) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.trackGameReview(rating, reviewText);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onGameCustomReview failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifyLoginBegin(int loginType) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onLoginBegin(loginType);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onLoginBegin failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifyAuthorizationFailed(int platformType, int returnCode, String errorMessage) {
        // Passes null as extraParams.
        this.notifyAuthorizationFailedWithParams(platformType, returnCode, errorMessage, null);
    }

    public void notifyAuthorizationFailedWithParams(int platFormType, int returnCode, String errorMessage, Map extraParams) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onAuthorizationFailed(platFormType, returnCode, errorMessage, extraParams);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onAuthorizationFailed failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifyLinkBegin(int eventType, User eventRecord) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onLinkBegin(eventType, eventRecord);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onLinkBegin failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifyInitFailed(int returnCode, String errorMessage) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onInitFailed(returnCode, errorMessage);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onInitFailed failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifySubmitPlayerScore(PlayerScore playerScore, int loginType) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.trackPlayerScore(playerScore, loginType);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onSubmitPlayerScore failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifyLoginSuccess(User eventRecord) {
        // Passes false as the flag.
        this.notifyLoginSuccessWithFlag(eventRecord, false);
    }

    public void notifyLoginSuccessWithFlag(User eventRecord, boolean flag) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onLoginSuccess(eventRecord, flag);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onLoginSuccess failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifyDeleted(DeleteResult timestampPair) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onAccountDeleted(timestampPair);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onDeleted failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifyPreRegistration(BasePurchase purchase) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.trackPreRegistration(purchase);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onPreRegistration failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifyPaymentEvent(String eventName, PurchaseInfo purchaseInfo) {
        // Passes null as billingFailure.
        this.notifyPaymentEventWithExtra(eventName, purchaseInfo, null);
    }

    public void notifyPaymentEventWithExtra(String eventName, PurchaseInfo purchaseInfo, BillingFailure billingFailure) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.trackPurchase(eventName, purchaseInfo, billingFailure);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onPaymentEvent failed.[" + eventName + "]" + analytics.getClass().getName());
            }
        }
    }

    public void notifyRoleEvent(String eventName, RoleInfo roleInfo) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.trackRoleEvent(eventName, roleInfo);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onRoleEvent failed.[" + eventName + "]" + analytics.getClass().getName());
            }
        }
    }

    public void notifyRefreshToken(String resultCode, User eventRecord) {
        // Passes Integer.MIN_VALUE as eventType and null as message.
        this.notifyRefreshTokenWithParams(resultCode, eventRecord, Integer.MIN_VALUE, null);
    }

    public void notifyRefreshTokenWithParams(String errorCode, User eventRecord, int eventType, String message) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onRefreshToken(errorCode, eventRecord, eventType, message);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onRefreshToken failed." + analytics.getClass().getName());
            }
        }
    }

    /**
     * Runs the task at once on the calling thread only if the plugin is registered and isReady2
     * returns true. Otherwise the task is queued under pluginName, even if no plugin of that name
     * is registered yet.
     */
    public void runWhenReady(String pluginName, Runnable task) {
        Analytics plugin = getPlugin(pluginName);
        if (plugin != null && plugin.isReady2()) {
            task.run();
        } else {
            // CopyOnWriteArrayList lets tasks be added while another thread iterates the list
            // without ConcurrentModificationException; computeIfAbsent makes one list per name
            // even when two threads queue at once.
            List temp = (List) pendingTasks.computeIfAbsent(pluginName, name -> new CopyOnWriteArrayList());
            temp.add(task);
        }
    }

    public void notifyCompleteTutorial(String firstKey, String secondKey) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.trackTutorialCompletion(firstKey, secondKey);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onCompleteTutorial failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifyGameServerError(String apiName, String errorCode, String errorMessage) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.trackGameServerError(apiName, errorCode, errorMessage);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onGameServerError failed." + analytics.getClass().getName());
            }
        }
    }

    /**
     * Sends the event to the named plugin only. An unknown plugin name drops the event without
     * logging, and an invalid event is dropped after checkEventValid logs it.
     */
    public void trackEventSingle(String pluginName, String eventName, Map params, EventCallback eventCallback) {
        Analytics plugin = null;
        try {
            plugin = getPlugin(pluginName);
            if (plugin == null || !checkEventValid(eventName, params)) {
                return;
            }

            // Replaced only after validation so plugins never receive a null map.
            if (params == null) {
                params = new HashMap();
            }

            plugin.addCommonParams(eventName, params, eventCallback);
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is reported to all plugins as an internal error, including the one
            // that threw.
            String eventParse = "AnalyticsManager:onTrackEventSingle:" + eventName + " with exception:" + e.getMessage();
            AnalyticsManager.getInstance().notifySdkInternalError(eventParse);
            // plugin is still null if the exception came before getPlugin returned.
            if (plugin != null) {
                Logger.error("SFSDK", "The analytic plugin onTrackEvent failed." + plugin.getClass().getName());
            }
        }
    }

    public void trackEvent(String eventName, Map params, EventCallback eventCallback) {
        if (checkEventValid(eventName, params)) {
            if (params == null) {
                params = new HashMap();
            }

            int index = 0;

            // The callback goes to AppsFlyer when it is registered, otherwise to the first plugin that tracks the event
            for (Entry pluginEntry : plugins.entrySet()) {
                Analytics plugin = (Analytics) pluginEntry.getValue();
                try {
                    if (this.appsFlyerRegistered && "AppsFlyer".equals(pluginEntry.getKey())) {
                        plugin.addCommonParams(eventName, params, eventCallback);
                    } else {
                        EventCallback callback = eventCallback;
                        if (index != 0 || this.appsFlyerRegistered) {
                            callback = null;
                        }
                        plugin.addCommonParams(eventName, params, callback);
                    }
                    // index is set only after addCommonParams returns, so if the first plugin
                    // throws, the next plugin still receives the callback.
                    index = 1;
                }catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("SFSDK", "The analytic plugin onTrackEvent failed." + plugin.getClass().getName());
                }
            }
        }
    }

    /**
     * The first plugin registered under a name wins. Later registrations with the same name are
     * ignored without a log.
     */
    public void registerPlugin(PluginInfo pluginInfo) {
        if (pluginInfo != null && pluginInfo.getPlugin() != null) {
            if (!(pluginInfo.getPlugin() instanceof Analytics)) {
                Logger.warning("SFSDK", "Failed to register analytics plugin, the plugin is not implement IAnalytics");
            } else {
                if (!this.plugins.containsKey(pluginInfo.getName())) {
                    Analytics plugin = (Analytics) pluginInfo.getPlugin();
                    this.plugins.put(pluginInfo.getName(), plugin);
                    // The AppsFlyer flag is set only when the name is added here, not when a
                    // duplicate is ignored.
                    if (TextUtils.equals(pluginInfo.getName(), "AppsFlyer")) {
                        this.appsFlyerRegistered = true;
                    }

                }

            }
        } else {
            Logger.warning("SFSDK", "Failed to register analytics plugin, the plugin is null");
        }
    }

    /**
     * The debugMode value is forwarded to each plugin's setOptedOut.
     */
    public void notifySetDebugMode(boolean debugMode) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.setOptedOut(debugMode);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin setDebugMode failed." + analytics.getClass().getName());
            }
        }
    }
}
