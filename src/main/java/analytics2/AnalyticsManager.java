/*
 * Fans SDK lifecycle, account, purchase and error events out to every registered Analytics plugin,
 * keyed by plugin name. Each plugin call is shielded, so one plugin's exception is logged and the
 * rest still run. registerPlugin and unregisterPlugin maintain the plugins map and the AppsFlyer
 * flag, and trackEvent reads that flag to decide which plugin receives the caller's EventCallback.
 * Custom events must pass checkEventValid before they reach any plugin. runWhenReady runs work at
 * once for an initialized plugin or parks it in pendingTasks, which getPendingTasks exposes by
 * name.
 */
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

public class AnalyticsManager {

    /**
     * Returns the instance held by PluginManager, which need not be this object; checkEventValid
     * and trackEventSingle send their error reports to that instance's plugins.
     */
    public static AnalyticsManager getInstance() {
        return PluginManager.getInstance().getAnalyticsManager();
    }

    /**
     * One leading letter plus up to 49 letters, digits or '_', so 1 to 50 characters: "a1_b"
     * matches, "1ab" and a 51-character name do not.
     */
    private static final Pattern EVENT_NAME_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z\\d_]{0,49}$", Pattern.CASE_INSENSITIVE);

    /**
     * A null name returns false here rather than throwing. checkEventValid tests isEmpty first
     * only so that null or empty names get their own log message.
     */
    private static boolean isValidName(String str) {
        return str != null && EVENT_NAME_PATTERN.matcher(str).matches();
    }

    /**
     * True while a plugin registered under exactly "AppsFlyer" is in plugins. registerPlugin sets
     * it, unregisterPlugin clears it, and trackEvent reads it to route the callback.
     */
    private boolean appsFlyerRegistered;

    /**
     * Maps a plugin name to the CopyOnWriteArrayList of Runnables that runWhenReady queued while
     * that plugin was absent or not initialized. Entries are created on the first queue and are
     * never removed anywhere in this class.
     */
    private final Map pendingTasks = new ConcurrentHashMap();
    /**
     * Registered plugins keyed by PluginInfo name. registerPlugin keeps the first plugin for a
     * name and ignores later ones, and the notify methods iterate values() in the map's own order,
     * which is not registration order.
     */
    private final Map<String, Analytics> plugins = new ConcurrentHashMap<>();

    private Analytics getPlugin(String pluginName) {
        // Returns null both for an empty map and for an unknown name, so callers treat the two
        // cases alike.
        return plugins.isEmpty() ? null : plugins.get(pluginName);
    }

    /**
     * Returns true only when the event name and every key of map match EVENT_NAME_PATTERN; values
     * are never inspected, and a null or empty map passes. Each failure is logged and returns
     * false. For example, "level_up" with key "score" passes, while the key "2x" fails because it
     * starts with a digit.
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
                    // Keys are cast to String, so a non-String key throws ClassCastException. The
                    // catch below turns that into false plus an internal-error report.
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
            String message = "AnalyticsManager:checkEventValid:" + eventName + " with exception:" + e.getMessage();
            // Reports through getInstance, so every plugin's trackInternalError sees the failure
            // before false is returned.
            getInstance().notifySdkInternalError(message);
            Logger.error("SFSDK", "Check event valid failed with exception:" + e.getMessage());
            return false;
        }
    }

    /**
     * Returns the live queued list for pluginName, or null if runWhenReady never queued anything
     * under that name.
     */
    public List getPendingTasks(String pluginName) {
        return (List) pendingTasks.get(pluginName);
    }

    /**
     * Like the other notify methods except notifyTick, catches Exception per plugin, so a failing
     * plugin is logged with its class name and the loop moves on to the next one.
     */
    public void notifyLinkFailed(int accountType, int httpCode, String httpMessage) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onLinkFailed(accountType, httpCode, httpMessage);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onLinkFailed failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifyLinkSuccess(int accountType, User user) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onLinkSuccess(accountType, user);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onLinkSuccess failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifyRegister(User user) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onRegister(user);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onRegister failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifyEmailVerify(String email, String verifyType) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.trackEmailVerify(email, verifyType);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onEmailVerify failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifySdkParseError(String url, String httpBody, String message) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.trackParseError(url, httpBody, message);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onSdkParseError failed." + analytics.getClass().getName());
            }
        }
    }

    /**
     * Removes the plugin but leaves any tasks queued under its name in pendingTasks. A null
     * pluginInfo is ignored without a message.
     */
    public void unregisterPlugin(PluginInfo pluginInfo) {
        if (pluginInfo != null) {
            this.plugins.remove(pluginInfo.getName());
            // The flag is cleared only for the exact name "AppsFlyer", matching the check in
            // registerPlugin.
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

    public void notifyLoginFailed(int accountType, int httpCode, String httpMessage) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onLoginFailed(accountType, httpCode, httpMessage);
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

    /**
     * Target of the error reports from checkEventValid and trackEventSingle. A plugin that throws
     * here is only logged and not reported again, so the report cannot loop back into this method.
     */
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
     * Calls each plugin's executeTasks with no catch, so an exception from one plugin reaches the
     * caller and the plugins after it in iteration order are skipped for that tick.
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

    public void notifyLoginBegin(int accountType) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onLoginBegin(accountType);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onLoginBegin failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifyAuthorizationFailed(int accountType, int httpCode, String httpMessage) {
        // Delegates with null for extraParams.
        this.notifyAuthorizationFailedWithParams(accountType, httpCode, httpMessage, null);
    }

    public void notifyAuthorizationFailedWithParams(int accountType, int httpCode, String httpMessage, Map extraParams) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onAuthorizationFailed(accountType, httpCode, httpMessage, extraParams);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onAuthorizationFailed failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifyLinkBegin(int accountType, User user) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onLinkBegin(accountType, user);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onLinkBegin failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifyInitFailed(int httpCode, String httpMessage) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onInitFailed(httpCode, httpMessage);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onInitFailed failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifySubmitPlayerScore(PlayerScore playerScore, int scorePostedToday) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.trackPlayerScore(playerScore, scorePostedToday);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onSubmitPlayerScore failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifyLoginSuccess(User user) {
        // Passes false as resumeFromBackground.
        this.notifyLoginSuccessWithFlag(user, false);
    }

    public void notifyLoginSuccessWithFlag(User user, boolean resumeFromBackground) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onLoginSuccess(user, resumeFromBackground);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onLoginSuccess failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifyDeleted(DeleteResult deleteResult) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onAccountDeleted(deleteResult);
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
        // Delegates with null for billingFailure.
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

    public void notifyRefreshToken(String eventName, User user) {
        // Passes Integer.MIN_VALUE as httpCode and null as httpMessage.
        this.notifyRefreshTokenWithParams(eventName, user, Integer.MIN_VALUE, null);
    }

    public void notifyRefreshTokenWithParams(String eventName, User user, int httpCode, String httpMessage) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.onRefreshToken(eventName, user, httpCode, httpMessage);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onRefreshToken failed." + analytics.getClass().getName());
            }
        }
    }

    /**
     * Runs the task at once on the calling thread only if the plugin is registered and isInitialized
     * returns true. Otherwise the task is queued under pluginName, even if no plugin of that name
     * is registered yet.
     */
    public void runWhenReady(String pluginName, Runnable task) {
        Analytics plugin = getPlugin(pluginName);
        // isInitialized is checked on every call, so a registered but not yet initialized plugin
        // still has its tasks queued rather than run.
        if (plugin != null && plugin.isInitialized()) {
            task.run();
        } else {
            // CopyOnWriteArrayList lets tasks be added while another thread iterates the list
            // without ConcurrentModificationException; computeIfAbsent makes one list per name
            // even when two threads queue at once.
            List tasks = (List) pendingTasks.computeIfAbsent(pluginName, name -> new CopyOnWriteArrayList());
            tasks.add(task);
        }
    }

    public void notifyCompleteTutorial(String tutorialId, String content) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.trackTutorialCompletion(tutorialId, content);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onCompleteTutorial failed." + analytics.getClass().getName());
            }
        }
    }

    public void notifyGameServerError(String error, String domain, String result) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.trackGameServerError(error, domain, result);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onGameServerError failed." + analytics.getClass().getName());
            }
        }
    }

    /**
     * Sends one validated event to the named plugin only. An unknown pluginName or a failed
     * validation returns quietly, and only the validation failure is logged. Any exception is
     * reported to all plugins through notifySdkInternalError. The plugin's class is logged as
     * well, but only when the lookup had already succeeded.
     */
    public void trackEventSingle(String pluginName, String eventName, Map params, EventCallback eventCallback) {
        Analytics plugin = null;
        try {
            plugin = getPlugin(pluginName);
            if (plugin == null || !checkEventValid(eventName, params)) {
                return;
            }

            // Replaced only after validation, because checkEventValid accepts null params; this
            // way the plugin never receives null.
            if (params == null) {
                params = new HashMap();
            }

            plugin.addCommonParams(eventName, params, eventCallback);
        } catch (Exception e) {
            e.printStackTrace();
            String message = "AnalyticsManager:onTrackEventSingle:" + eventName + " with exception:" + e.getMessage();
            AnalyticsManager.getInstance().notifySdkInternalError(message);
            if (plugin != null) {
                Logger.error("SFSDK", "The analytic plugin onTrackEvent failed." + plugin.getClass().getName());
            }
        }
    }

    /**
     * Validates once, then hands the same params map object to every plugin in map iteration
     * order. An invalid event reaches no plugin at all.
     */
    public void trackEvent(String eventName, Map params, EventCallback eventCallback) {
        if (checkEventValid(eventName, params)) {
            if (params == null) {
                params = new HashMap();
            }

            // Becomes 1 only after a plugin call returns without throwing, so if the first plugin
            // throws, the next one still gets the callback. Trace with plugins A then B and no
            // AppsFlyer: A runs with index 0 and gets eventCallback, then B sees index 1 and gets
            // null. With AppsFlyer registered, every other plugin gets null whatever index is.
            int index = 0;

            // The callback goes to AppsFlyer when it is registered, otherwise to the first plugin that tracks the event
            for (Entry pluginEntry : plugins.entrySet()) {
                Analytics plugin = (Analytics) pluginEntry.getValue();
                try {
                    // Matched by key, so AppsFlyer gets the callback wherever it falls in
                    // iteration order, even after other plugins have run.
                    if (this.appsFlyerRegistered && "AppsFlyer".equals(pluginEntry.getKey())) {
                        plugin.addCommonParams(eventName, params, eventCallback);
                    } else {
                        EventCallback callback = eventCallback;
                        if (index != 0 || this.appsFlyerRegistered) {
                            callback = null;
                        }
                        plugin.addCommonParams(eventName, params, callback);
                    }
                    index = 1;
                }catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("SFSDK", "The analytic plugin onTrackEvent failed." + plugin.getClass().getName());
                }
            }
        }
    }

    /**
     * A null PluginInfo or a null plugin logs a warning, and a plugin that is not an Analytics is
     * refused with a warning. A name already present is ignored without any message, which keeps
     * the first plugin and leaves the AppsFlyer flag as it was.
     */
    public void registerPlugin(PluginInfo pluginInfo) {
        if (pluginInfo != null && pluginInfo.getPlugin() != null) {
            if (!(pluginInfo.getPlugin() instanceof Analytics)) {
                Logger.warning("SFSDK", "Failed to register analytics plugin, the plugin is not implement IAnalytics");
            } else {
                if (!this.plugins.containsKey(pluginInfo.getName())) {
                    Analytics plugin = (Analytics) pluginInfo.getPlugin();
                    this.plugins.put(pluginInfo.getName(), plugin);
                    // The flag is set only when the put actually happened, so it stays in step
                    // with the map's contents.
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
     * The debugMode value is forwarded to each plugin's setDebugMode.
     */
    public void notifySetDebugMode(boolean debugMode) {
        for (Analytics analytics : plugins.values()) {
            try {
                analytics.setDebugMode(debugMode);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin setDebugMode failed." + analytics.getClass().getName());
            }
        }
    }
}
