/*
 * Turns SDK lifecycle callbacks and game events into flat maps of named fields, then runs
 * addCommonParams on each map to add the shared app, device, network and user fields. Two start
 * times carry state across calls. onInitStart must come before onInitSuccess, and onLoginBegin or
 * an "sdk_refresh_token" refresh must come before onLoginSuccess, for a cost_ms field to appear.
 * The userId set through setUserId is cleared on logout and on account deletion. Deferred work for
 * each service is kept by AnalyticsManager under the serviceName that initialize stores, and
 * executeTasks runs it.
 */
package analytics2;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import app.account.AppInfo;

import app.GameSdk;
import app.NetworkMonitor;
import app.SdkHelper;
import app.settings.SdkSettings;
import app.device.DateFormatter;
import app.device.DeviceInfo;
import app.store.BasePurchase;
import app.store.BillingFailure;
import app.tracking.Order;
import model.DeleteResult;
import app.thread.ThreadUtils;
import entity.User;
import app.tracking.PlayerScore;
import app.tracking.PurchaseInfo;
import app.tracking.RoleInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.EventCallback;

/**
 * Shared event building for analytics services. Each hook builds a fresh map of event fields and
 * hands it to trackEvent, which stamps the common fields onto it. Object arguments such as
 * User, PlayerScore, BasePurchase and DeleteResult are dereferenced without checks, so
 * callers must pass non-null values.
 */
public abstract class BaseAnalytics implements Analytics {

    /**
     * Key for this service's pending tasks in AnalyticsManager; purchase tracking also compares it
     * with "AppsFlyer" to decide whether to add the af_ revenue fields.
     */
    protected String serviceName;
    /**
     * When non-empty, addCommonParams writes it as user_id, replacing any user_id a hook put from
     * User.getUid().
     */
    protected String userId;
    protected Context context;
    /**
     * Stored by setDebugMode but not read anywhere in this class.
     */
    protected boolean debugMode = false;
    /**
     * This class never assigns enabled or ready after their declarations; isReady reports enabled
     * and isInitialized reports ready.
     */
    protected boolean enabled = true;
    protected boolean ready = false;

    // 用于计算SDK初始化和登录耗时
    private long initStartTime = 0;
    /**
     * A value of 0 means no login is being timed. onLoginBegin and an "sdk_refresh_token" refresh
     * set it; login success, login failure and logout reset it.
     */
    private long loginStartTime = 0;

    @Override
    public void initialize(Context context, String serviceName) {
        // Must run before executeTasks; until then serviceName is null and the pending-task lookup
        // uses a null key.
        this.serviceName = serviceName;
        this.context = context;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Deferred through AnalyticsManager.runWhenReady under pluginName; the callback hears the
     * result once the event is sent. params is captured by reference, so changes made before the
     * runnable fires are what gets sent.
     */
    protected void queueEvent(final String pluginName, final String eventName, final Map params, final EventCallback callback) {
        // pluginName is passed through to AnalyticsManager rather than taken from serviceName, so
        // a subclass can queue events for a different plugin.
        AnalyticsManager.getInstance().runWhenReady(pluginName, new Runnable() {
            public void run() {
                AnalyticsManager.getInstance().trackEventSingle(pluginName, eventName, params, callback);
            }
        });
    }

    @Override
    public boolean isReady() {
        // Reports the enabled flag. The ready flag is exposed separately through isInitialized.
        return this.enabled;
    }

    @Override
    public void executeTasks() {
        // Any exception is caught and reported through notifySdkInternalError instead of reaching
        // the caller.
        try {
            List<Runnable> tasks = AnalyticsManager.getInstance().getPendingTasks(this.serviceName);
            if (tasks != null && !tasks.isEmpty()) {
                // The loop runs over a copy, so tasks that add to the live list while they run do
                // not break the iteration. Those new tasks are not run in this pass and are kept
                // for the next call.
                List<Runnable> executedTasks = new ArrayList<>(tasks);
                for (Runnable task : executedTasks) {
                    task.run();
                }
                // Only the tasks that ran are removed. If a task throws, this line is skipped and
                // every task stays in the list, including those that already ran, so the next call
                // runs them again.
                tasks.removeAll(executedTasks);
            }
        } catch (Exception e) {
            String msg = "BaseAnalytics:executeTasks with exception:" + e.getMessage();
            AnalyticsManager.getInstance().notifySdkInternalError(msg);
        }
    }

    @Override
    public boolean isInitialized() {
        return this.ready;
    }

    @Override
    public void onInitStart() {
        // elapsedRealtime is a monotonic clock, so the measured duration is not affected when the
        // wall clock changes.
        this.initStartTime = SystemClock.elapsedRealtime();

        Map params = new HashMap();
        this.trackEvent("sdk_init_start", params);
    }

    @Override
    public void onInitSuccess() {
        Map params = new HashMap();
        params.put("success", true);
        // Cost is added only when a start was recorded. For example, a start at 1000 and a success
        // at 1350 give "350ms" as a string. Resetting to 0 afterwards means a second success
        // without a new start has no cost field.
        if (this.initStartTime > 0) {
            long cost = SystemClock.elapsedRealtime() - this.initStartTime;
            params.put("cost_ms", cost + "ms");
        }

        this.trackEvent("sdk_init_success", params);
        this.initStartTime = 0;
    }

    @Override
    public void onInitFailed(int httpCode, String httpMessage) {
        Map params = new HashMap();
        params.put("success", false);
        params.put("http_code", httpCode);
        params.put("http_message", httpMessage);

        // initStartTime is not reset here, so a later onInitSuccess measures from this same start.
        this.trackEvent("sdk_init_failed", params);
    }

    @Override
    public void trackGameServerError(String message, String domain, String result) {
        Map params = new HashMap();
        params.put("game_server_error", message);
        params.put("game_server_domain", domain);
        params.put("game_server_result", result);

        this.trackEvent("sdk_game_server_error", params);
    }

    @Override
    public void trackParseError(String url, String httpBody, String message) {
        Map params = new HashMap();
        params.put("http_url", url);
        params.put("http_result", httpBody);
        params.put("error_message", message);

        this.trackEvent("sdk_parse_error", params);
    }

    @Override
    public void onLinkBegin(final int accountType, User user) {
        Map params = new HashMap();
        params.put("account_type", accountType);
        params.put("user_id", user.getUid());
        params.put("user_name", user.getLoginName());
        // The token is passed through SdkHelper.lastFourChars and not added whole.
        params.put("token_suffix", SdkHelper.lastFourChars(user.getToken()));

        this.trackEvent("sdk_link_begin", params);
    }

    @Override
    public void onLinkSuccess(int accountType, User user) {
        Map params = new HashMap();
        params.put("success", true);
        params.put("account_type", accountType);
        params.put("user_id", user.getUid());
        params.put("user_name", user.getLoginName());
        params.put("country_code", user.getCountryCode());
        params.put("token_suffix", SdkHelper.lastFourChars(user.getToken()));

        this.trackEvent("sdk_link_success", params);
    }

    @Override
    public void onLinkFailed(int accountType, int httpCode, String httpMessage) {
        Map params = new HashMap();
        params.put("account_type", accountType);
        params.put("http_code", httpCode);
        params.put("http_message", httpMessage);

        this.trackEvent("sdk_link_failed", params);
    }

    @Override
    public void onRegister(User user) {
        Map params = new HashMap();
        params.put("success", true);
        params.put("account_type", user.getAccountType());
        params.put("user_id", user.getUid());
        params.put("user_name", user.getLoginName());
        params.put("country_code", user.getCountryCode());
        params.put("token_suffix", SdkHelper.lastFourChars(user.getToken()));

        this.trackEvent("sdk_register", params);
    }

    // 要在onLoginBegin或onRefreshToken("sdk_refresh_token")调用时设置
    @Override
    public void onRefreshToken(final String eventName, User user, int httpCode, String httpMessage) {
        Map params = new HashMap();
        // With "sdk_refresh_token", this call starts login timing and success reflects the current
        // network connection. Any other name sets success to true only for
        // "sdk_refresh_token_success", so an unknown name is tracked with success false.
        if ("sdk_refresh_token".equals(eventName)) {
            loginStartTime = SystemClock.elapsedRealtime();
            params.put("success", NetworkMonitor.getInstance().isConnected());
        } else {
            params.put("success", "sdk_refresh_token_success".equals(eventName));
        }

        params.put("account_type", user.getAccountType());
        params.put("user_id", user.getUid());
        params.put("user_name", user.getLoginName());
        params.put("country_code", user.getCountryCode());
        params.put("token_suffix", SdkHelper.lastFourChars(user.getToken()));
        // Only the failed variant carries http_code and http_message; the httpCode and httpMessage
        // arguments are ignored for every other name.
        if ("sdk_refresh_token_failed".equals(eventName)) {
            params.put("http_code", httpCode);
            params.put("http_message", httpMessage);
        }

        this.trackEvent(eventName, params);
    }

    @Override
    public void onLoginBegin(int accountType) {
        // Overwrites any start left by an earlier begin or refresh, so cost_ms is measured from
        // the latest one.
        loginStartTime = SystemClock.elapsedRealtime();

        Map params = new HashMap();
        params.put("account_type", accountType);

        this.trackEvent("sdk_login_begin", params);
    }

    @Override
    public void onLoginSuccess(User user, boolean resumeFromBackground) {
        int accountType = user.getAccountType();

        Map params = new HashMap();
        params.put("success", true);
        params.put("account_type", accountType);
        params.put("user_id", user.getUid());
        params.put("user_name", user.getLoginName());
        params.put("country_code", user.getCountryCode());
        params.put("token_suffix", SdkHelper.lastFourChars(user.getToken()));
        params.put("resume_from_background", resumeFromBackground);
        // Same timing rule as init: cost_ms is added only while a start is held, then cleared so
        // it is counted once.
        if (loginStartTime > 0) {
            long cost = SystemClock.elapsedRealtime() - loginStartTime;
            params.put("cost_ms", cost + "ms");
        }

        this.trackEvent("sdk_login_success", params);
        loginStartTime = 0;
    }

    @Override
    public void onLoginFailed(int accountType, int httpCode, String httpMessage) {
        Map params = new HashMap();
        params.put("account_type", accountType);
        params.put("http_code", httpCode);
        params.put("http_message", httpMessage);

        this.trackEvent("sdk_login_failed", params);
        loginStartTime = 0;
    }

    @Override
    public void onAccountDeleted(DeleteResult deleteResult) {
        Map params = new HashMap();
        params.put("success", true);
        // Both deletion timestamps are formatted to minute precision with the pattern shown.
        params.put("create_time", DateFormatter.format("yyyy-MM-dd HH:mm", deleteResult.getStartTime()));
        params.put("cancel_time", DateFormatter.format("yyyy-MM-dd HH:mm", deleteResult.getEndTime()));
        this.trackEvent("sdk_deleted_account", params);

        // Cleared only after tracking, so the deletion event itself still carries the old user_id.
        this.userId = null;
    }

    @Override
    public void onAuthorizationFailed(int accountType, int httpCode, String httpMessage, Map extraParams) {
        Map params = new HashMap();
        params.put("account_type", accountType);
        params.put("http_code", httpCode);
        params.put("http_message", httpMessage);

        // extraParams is merged last, so its keys replace account_type, http_code or http_message
        // if they clash. addCommonParams then runs after it and can overwrite extra keys that
        // share a common field name.
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        this.trackEvent("sdk_authorization_failed", params);
    }

    @Override
    public void onLogout() {
        Map params = new HashMap();
        params.put("success", true);
        this.trackEvent("sdk_logout", params);

        // The logout event is built first, so it still carries user_id. Clearing loginStartTime
        // drops a login that was begun but never finished.
        this.userId = null;
        loginStartTime = 0;
    }

    @Override
    public void trackPlayerScore(PlayerScore playerScore, int scorePostedToday) {
        Map params = new HashMap();
        params.put("player_id", playerScore.getUid());
        params.put("player_name", playerScore.getName());
        params.put("picture_url", playerScore.getPicture());

        params.put("group_id", playerScore.getGroupId());
        params.put("leaderboard_id", playerScore.getRankId());
        params.put("rank", playerScore.getRank());
        params.put("score", playerScore.getScore());
        params.put("last_score", playerScore.getLastScore());

        params.put("extra", playerScore.getExtra());
        // group_count appears only for a positive count; zero or a negative count leaves the field
        // out.
        if (scorePostedToday > 0) {
            params.put("group_count", scorePostedToday);
        }

        this.trackEvent("sdk_submit_player_score", params);
    }

    @Override
    public void trackPreRegistration(BasePurchase purchase) {
        Map params = new HashMap();
        params.put("success", true);
        params.put("product_id", purchase.getProductId());
        params.put("product_name", purchase.getProductId());
        params.put("purchase_time", purchase.getPurchaseTime());
        params.put("purchase_token", purchase.getPurchaseToken());

        this.trackEvent("sdk_pre_registration", params);
    }

    @Override
    public void trackTutorialCompletion(String tutorialId, String content) {
        Map params = new HashMap();
        params.put("success", true);
        params.put("tutorial_id", tutorialId);
        params.put("content", content);

        this.trackEvent("sdk_tutorial_completion", params);
    }

    @Override
    public void trackRoleEvent(final String eventName, RoleInfo roleInfo) {
        Map params = new HashMap();
        // A null roleInfo still produces an event, carrying only the common fields.
        if (roleInfo != null) {
            params.put("role_id", roleInfo.getRoleId());
            params.put("role_name", roleInfo.getRoleName());
            params.put("server_id", roleInfo.getServerId());
            params.put("server_name", roleInfo.getServerName());

            // Only the level-upgrade event gets level, and its score is always 0.
            if (TextUtils.equals(eventName, "sdk_level_upgrade")) {
                params.put("level", roleInfo.getRoleLevel());
                params.put("score", 0);
            }
        }

        this.trackEvent(eventName, params);
    }

    @Override
    public void trackPurchase(String eventName, PurchaseInfo purchaseInfo, BillingFailure failure) {
        Map params = new HashMap();
        if (purchaseInfo != null) {
            // The price is read once and reused for the af_ fields below.
            double price = purchaseInfo.getPrice();
            params.put("price", price);
            params.put("currency", purchaseInfo.getCurrency());
            params.put("quantity", purchaseInfo.getQuantity());
            params.put("product_id", purchaseInfo.getProductId());
            params.put("product_name", purchaseInfo.getProductName());
            params.put("product_desc", purchaseInfo.getProductDesc());
            params.put("receipt_id", purchaseInfo.getReceiptId());

            params.put("role_id", purchaseInfo.getRoleId());
            params.put("role_name", purchaseInfo.getRoleName());
            params.put("server_id", purchaseInfo.getServerId());
            params.put("server_name", purchaseInfo.getServerName());

            Order order = purchaseInfo.getOrder();
            // The order fields are optional; without an order only the purchase-level fields are
            // sent.
            if (order != null) {
                params.put("order_type", order.getOrderType());
                params.put("order_id", order.getOrderId());
                params.put("server_product_id", order.getServerProductId());

                params.put("platform_price", order.getPlatformPrice());
                params.put("platform_currency", order.getPlatformCurrency());
                params.put("platform_order_id", order.getPlatformOrderId());
                params.put("platform_product_id", order.getPlatformProductId());
            }

            // The af_ fields need all four conditions: the success event, SDK not in test mode,
            // purchase not revenue-excluded, and this service.
            if (TextUtils.equals(eventName, "sdk_purchase_success")) {
                if (!GameSdk.getInstance().isTestMode() && !purchaseInfo.isRevenueExcluded()) {
                    // revenue fields are only reported to AppsFlyer
                    if (TextUtils.equals(this.serviceName, "AppsFlyer")) {
                        params.put("af_price", price);
                        params.put("af_revenue", price);
                        params.put("af_currency", purchaseInfo.getCurrency());
                        params.put("af_quantity", purchaseInfo.getQuantity());
                    }
                }
            }
        }

        // Failure details do not depend on purchaseInfo. When both are null, the event holds only
        // the common fields.
        if (failure != null) {
            params.put("payment_step", failure.getStep());
            params.put("http_code", failure.getResponseCode());
            params.put("http_message", failure.getMessage());
        }

        this.trackEvent(eventName, params);
    }

    @Override
    public void trackEmailVerify(String email, String verifyType) {
        Map params = new HashMap();
        params.put("success", true);
        params.put("email_address", email);
        params.put("verify_type", verifyType);

        this.trackEvent("sdk_email_verify", params);
    }

    @Override
    public void trackInternalError(String message) {
        Map params = new HashMap();
        params.put("error_message", message);

        this.trackEvent("sdk_internal_error", params);
    }

    @Override
    public void trackGameReview(float score, String content) {
        Map params = new HashMap();
        params.put("game_review_score", score);
        params.put("game_review_comment", content);

        this.trackEvent("sdk_game_custom_review", params);
    }

    protected void trackEventDelayed(final String eventName, final Map params) {
        // Goes through AnalyticsManager.trackEvent with a null callback rather than
        // this.trackEvent. The map is read when the runnable runs, not when it is posted.
        ThreadUtils.postDelayedOnMain(new Runnable() {
            @Override
            public void run() {
                AnalyticsManager.getInstance().trackEvent(eventName, params, null);
            }
        }, 10L);
    }

    /**
     * Only adds the common fields to params, in place and with no callback.
     */
    public void trackEvent(String eventName, Map params) {
        this.addCommonParams(eventName, params, null);
    }

    @Override
    public void addCommonParams(String eventName, Map params, EventCallback callback) {
        // An empty or null userId leaves any user_id put by the calling hook in place.
        if (!TextUtils.isEmpty(this.userId)) {
            params.put("user_id", this.userId);
        }
        // The event time comes from the server-synced clock in SdkSettings, not from the device
        // clock.
        params.put("event_time", DateFormatter.formatTime(SdkSettings.getInstance().getServerTimeSync().currentTime()));

        params.put("app_version", AppInfo.getAppVersion());
        params.put("sdk_version", AppInfo.getSdkVersion());
        params.put("device_id", DeviceInfo.getDeviceId());
        params.put("advertising_id", DeviceInfo.getAdvertisingId());
        params.put("platform_id", SdkSettings.getInstance().getPlatformId());
        params.put("platform_name", SdkSettings.getInstance().getPlatformName());
        params.put("network_type", NetworkMonitor.getInstance().getNetworkType());
    }
}
