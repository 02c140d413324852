/*
 * Implements the SDK's public facade as one process-wide instance that games call to initialize,
 * log in, pay, submit role data, track events and query account, order and config data. Init
 * validates its parameters and schedules InitDomainRunnable to resolve server URLs.
 * initSdkWithConfig then sends the init-log and init-config requests, and onInitSuccess sets the
 * initialized flag, starts the plugins and replays any login queued while initializing. Most
 * public calls check the initialized flag, a non-null loginUser and connectivity, then call a
 * static API class whose result is posted back to the UI thread before the game's listener runs.
 * Volatile flags shared by the UI thread, worker callbacks and the network callback coordinate
 * init, login and the retries done when connectivity returns.
 */
package app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Consumer;

import app.account.AppInfo;
import app.account.LoadingDialogHelper;
import app.account.LoginManager;
import app.account.UserStore;
import app.analytics.AdAnalytics;
import analytics2.AnalyticsManager;
import api.AuthenticationStatusListener;
import api.BaseSdk;
import api.ConversionDataListener;
import api.EventCallback;
import api.FirebaseMessagingListener;
import api.FirebaseService;
import api.GameService;
import api.LocaleCurrencyListener;
import api.NetworkStateListener;
import api.RequestListener;
import api.ResultCallback;
import api.SdkListener;
import api.TDService;
import api.UIService;
import attribution.AttributionTracker;
import app.remoteconfig.ClassConstants;
import app.remoteconfig.RemoteConfig;
import app.remoteconfig.SdkConfig;
import deeplink.DeepLinkManager;
import dialog.EmailCodeDialog;
import dialog.LoadingDialog;
import dialog.MessageDialog;
import sdk.domain.SdkDomainManager;
import app.tracking.AdRevenueEvent;
import entity.AppsFlyerData;
import entity.BoundAccount;
import entity.ConversionData;
import entity.FeedbackReply;
import entity.FirebaseData;
import entity.InitParams;
import entity.Profile;
import app.tracking.PurchaseInfo;
import entity.PushMessage;
import app.tracking.RefundInfo;
import app.tracking.RoleInfo;
import entity.SensitiveWordResult;
import entity.ShareContent;
import entity.ThinkingDataInfo;
import entity.TranslationResult;
import entity.User;
import integrations.FirebaseHelper;
import lifecycle.ActivityTracker;
import log.Logger;
import callback.LoginCallback;
import model.DeleteResult;
import app.store.DomainConfig;
import model.ProfileInfo;
import app.store.ServerUrls;
import app.payment.PaymentManager;
import playgames.PlayGamesSnapshotProvider;
import playgames.PlayServicesChecker;
import plugin.PluginManager;
import app.api2.CheckApi;
import app.api2.ReviewApi;
import app.api2.OrderApi;
import app.api2.RoleApi;
import app.api2.TestApi;
import app.api2.TicketApi;
import app.api2.UserApi;
import app.res.AppStrings;
import app.settings.SdkSettings;
import app.sdk.SdkInitializer;
import app.thread.ThreadUtils;
import types.LoginTypes;
import app.device.ConfigReader;
import app.device.DeviceInfo;
import app.device.ErrorMessages;
import app.device.LocaleUtils;
import app.device.ReflectUtils;
import app.device.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The state flags are volatile because they are written from API result callbacks and the network
 * callback as well as from the UI-thread entry points.
 */
public class GameSdk extends BaseSdk {
    private Context appContext;
    /**
     * Latest non-empty list passed to setLocaleCurrencies; it is replayed to a locale currency
     * listener as soon as one registers, and cleared by refreshLocaleCurrency and destroy.
     */
    private List localeCurrencies;
    /**
     * Extra attribution data from setExtraData; handleLoginSuccess applies it to the attribution
     * tracker again when a newly registered user logs in and it is non-empty.
     */
    private JSONObject extraData;
    /**
     * Cached conversion data from handleConversionData; requestConversionData returns it without a
     * request only when its media source is non-empty.
     */
    private ConversionData conversionData;
    /**
     * Messaging token from setFirebaseToken; it is pushed to the messaging listener and copied
     * into the result of getFirebaseData.
     */
    private String firebaseToken;

    private FirebaseMessagingListener firebaseMessagingListener;
    private LocaleCurrencyListener localeCurrencyListener;
    private FirebaseService firebaseService;
    private TDService tdService;
    private UIService uiService;
    private GameService gameService;
    /**
     * Last RoleInfo accepted by submit, kept even if its upload later fails; clearSessionState
     * sets it back to null.
     */
    private RoleInfo gameData;
    private ShareHelper shareHelper;
    /**
     * Created on first use by getReviewManager through reflection; also receives the user id on
     * login and link.
     */
    private StoreService reviewManager;

    /**
     * Current session user; null means logged out, and most account, order, refund and payment
     * calls stop with a not-logged-in message while it is null.
     */
    private User loginUser;
    /**
     * User set through setPendingUser; it is read only to build the customer service link in the
     * subCode 1023 login failure dialog, and is cleared by link success and clearSessionState.
     */
    private User pendingUser;
    /**
     * Game listener supplied to init; it receives init, login, link, payment, logout, deletion and
     * exit-game results.
     */
    private SdkListener userListener;

    /**
     * elapsedRealtime of the last checkPendingPurchases call that ran; checkLowMemoryPurchase
     * skips activity starts within 30 seconds of it.
     */
    private long lastPurchaseCheckTime;

    private volatile boolean testMode = false;
    private volatile boolean debugMode = false;
    /**
     * Set only by onInitSuccess; it stays true for the life of the instance, so a later init with
     * a cached init config reports success again at once.
     */
    private volatile boolean initialized = false;
    /**
     * True from initSdkWithConfig until onInitSuccess or an init-log failure; while it is true,
     * login calls are queued through loginAfterInit.
     */
    private volatile boolean initializing = false;
    /**
     * Set before a silent login and cleared by handleLoginSuccess and handleLoginFailure, so a
     * second login call in between only shows a toast.
     */
    private volatile boolean loggingIn = false;
    /**
     * Records that login was called during init; onInitSuccess replays the login, and an init-log
     * failure reports it to the game as a failed login.
     */
    private volatile boolean loginAfterInit = false;
    /**
     * The autoLogin argument of the most recent login call; onInitSuccess passes it on when it
     * replays a queued login.
     */
    private volatile boolean loginPending = false;
    /**
     * initLogSent and configRequested mark which of the two init requests succeeded; retryInit
     * resends whichever is still false once the network returns.
     */
    private volatile boolean initLogSent = false;
    private volatile boolean configRequested = false;
    /**
     * Set by markReloginOnNetwork; on the next reconnection the network callback clears it and,
     * when an activity is alive, calls login(activity, false).
     */
    private volatile boolean reloginOnNetwork = false;
    /**
     * Set by markRefreshOnNetwork; it is consumed only on a reconnection that happens while a user
     * is logged in, otherwise it stays set for a later reconnection.
     */
    private volatile boolean refreshOnNetwork = false;
    /**
     * Set just before the network callback replays a login, so handleLoginSuccess reports that one
     * success through onLoginSuccessWaitForNetwork and then clears it.
     */
    private volatile boolean loginWaitingForNetwork = false;
    /**
     * Bound accounts of the current user keyed by BoundAccount type; cacheBoundAccounts rebuilds
     * it and hasNoBoundAccount reads it.
     */
    private final Map boundAccounts = new HashMap();
    /**
     * These listener lists are plain ArrayLists: the add methods skip null and duplicate entries,
     * and the remove methods ignore listeners not present.
     */
    private final List networkStateListeners = new ArrayList();
    private final List conversionDataListeners = new ArrayList();
    private final List authenticationStatusListeners = new ArrayList();

    /**
     * Registered in attachApplication; getCurrentActivity and isActivityResumed delegate to it, so
     * it only knows about activities started after registration.
     */
    private final ActivityTracker activityCallbacks = new ActivityTracker() {
        @Override
        public void onActivityStarted(Activity activity) {
            super.onActivityStarted(activity);
            // During an initialized session each activity start may schedule a pending-purchase
            // check, limited by checkLowMemoryPurchase.
            if (initialized && loginUser != null) {
                checkLowMemoryPurchase(activity);
            }
        }
    };

    /**
     * Added to NetworkMonitor by init and removed by destroy; it runs the SDK's own recovery first
     * and then informs the game's network listeners.
     */
    private final NetworkMonitor.NetworkListener networkStateCallback = new NetworkMonitor.NetworkListener() {
        @Override
        public void onNetworkChanged(boolean connected, String networkType) {
            Logger.info("SFSDK", "The network type changed:" + networkType);
            // On reconnection the order is: resend unfinished init requests, upload stored login
            // records, check pending purchases, then any relogin and session refresh.
            if (connected) {
                retryInit();
                uploadPendingLoginRecords();
                Activity activity = getCurrentActivity();
                // Computed once so that the purchase check, the relogin and the snapshot provider
                // notice all depend on the same live activity.
                boolean activityAlive = activity != null && !activity.isDestroyed() && !activity.isFinishing();
                if (activityAlive) {
                    checkPendingPurchases(activity);
                }
                if (reloginOnNetwork) {
                    // The flag is cleared even when no live activity exists, so a relogin missed
                    // here is not tried again on a later reconnection.
                    reloginOnNetwork = false;
                    if (activityAlive) {
                        // Set before calling login so that the resulting success is reported
                        // through onLoginSuccessWaitForNetwork.
                        loginWaitingForNetwork = true;
                        login(activity, false);
                    }
                }
                // Refreshes user token, bound accounts and locale currencies together; with no
                // logged-in user the flag is left set.
                if (refreshOnNetwork && loginUser != null) {
                    refreshOnNetwork = false;
                    refreshUser(null);
                    refreshBoundAccounts(null);
                    refreshLocaleCurrency();
                    if (activityAlive) {
                        GameService service = getGameService(activity);
                        // getGameService builds a PlayGamesSnapshotProvider for this activity when
                        // needed, and only that type is told that the network is back.
                        if (service instanceof PlayGamesSnapshotProvider) {
                            ((PlayGamesSnapshotProvider) service).onNetworkRestored();
                        }
                    }
                }
            }
            // Game listeners are called for every change, connected or not, after the SDK has
            // started its own recovery work.
            if (!networkStateListeners.isEmpty()) {
                Iterator iterator = networkStateListeners.iterator();
                while (iterator.hasNext()) {
                    ((NetworkStateListener) iterator.next()).onNetworkStateChanged(connected, networkType);
                }
            }
            // The messaging helper is also informed on every change, connected or not.
            FirebaseHelper.onNetworkChanged();
        }
    };

    private GameSdk() {
        // Starts with the application from SdkInitializer; attachApplication and init replace it
        // with the application they receive.
        appContext = SdkInitializer.getApplication();
    }

    public static GameSdk getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once.
     */
    private static abstract class SingletonHolder {
        private static final GameSdk INSTANCE = new GameSdk();

        static GameSdk getInstance() {
            return INSTANCE;
        }
    }

    public void attachApplication(Application application) {
        appContext = application;
        // The lifecycle callbacks must be registered before activities start for
        // getCurrentActivity to report them.
        application.registerActivityLifecycleCallbacks(activityCallbacks);

        // An IdleHandler that returns false is removed after its first run, so the network monitor
        // starts once, when the calling thread's queue first goes idle.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                NetworkMonitor.getInstance().start();
                return false;
            }
        });

        // Loads the SDK config and logs Play services availability on a worker; any Throwable is
        // printed and logged instead of reaching the caller.
        ThreadUtils.executeOnWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkSettings.getInstance().getSdkConfig();
                    if (PlayServicesChecker.isPlayServicesAvailable(appContext)) {
                        Logger.info("SFSDK", "The Google play service is available.");
                    } else {
                        Logger.error("SFSDK", "The Google play service is unavailable.");
                    }
                } catch (Throwable error) {
                    error.printStackTrace();
                    Logger.error("SFSDK", "The Google play service is unavailable." + error.getMessage());
                }
            }
        });
    }

    /**
     * Turns on verbose logging and passes the same flag to analytics.
     */
    @Override
    public void setDebugMode(boolean enabled) {
        debugMode = enabled;
        Logger.setDebug(enabled);
        AnalyticsManager.getInstance().notifySetDebugMode(enabled);
    }

    /**
     * Only stores the flag; isTestMode reports it back.
     */
    @Override
    public void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isTestMode() {
        return testMode;
    }

    /**
     * Checks init, session and connectivity with a toast for each failure, shows a cancelable
     * loading dialog, then asks the order API for refund info of the current user.
     */
    @Override
    public void checkRefund(final Activity activity, final ResultCallback callback) {
        checkUiThread();
        if (!initialized) {
            String message = activity.getString(AppStrings.not_initialized);
            Logger.info("SFSDK", message);
            UiUtils.showToast(activity, message);
            return;
        }

        if (loginUser == null) {
            String message = activity.getString(AppStrings.not_logged_in);
            Logger.info("SFSDK", message);
            UiUtils.showToast(activity, message);
            return;
        }

        if (!NetworkMonitor.getInstance().isConnected()) {
            String message = activity.getString(AppStrings.network_unavailable);
            Logger.info("SFSDK", message);
            UiUtils.showToast(activity, message);
            return;
        }

        // Both result paths dismiss this dialog on the UI thread before calling the game back.
        final LoadingDialog loadingDialog = LoadingDialogHelper.showLoading(activity, true);
        OrderApi.checkRefund(loginUser.getAccountType(), loginUser.getUid(), loginUser.getUserName(), loginUser.getToken(), new app.api.ResultCallback() {
            public void handleRefund(final RefundInfo refundInfo) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialogHelper.dismissLoading(loadingDialog);
                        // An empty server message is replaced with the localized refund notice
                        // before the caller sees it.
                        if (refundInfo != null && TextUtils.isEmpty(refundInfo.getMessage())) {
                            refundInfo.setMessage(activity.getString(AppStrings.refund_notice));
                        }
                        // A successful response with no RefundInfo only dismisses the dialog; the
                        // callback is not invoked in that case.
                        if (callback != null && refundInfo != null) {
                            callback.onResult(refundInfo);
                        }
                    }
                });
            }

            // On failure the callback receives null, so callers see null for both an error and no
            // data.
            @Override
            public void onFailed(int errorCode, String message) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialogHelper.dismissLoading(loadingDialog);
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });
            }

            // The API hands over an untyped result, which is cast here; a different type would
            // throw ClassCastException inside the callback.
            @Override
            public void onSuccess(Object result) {
                handleRefund((RefundInfo) result);
            }
        });
    }

    /**
     * Empty or null text is reported as success with a null result, synchronously and on the
     * calling thread, without a request.
     */
    @Override
    public void checkSensitiveWords(String text, final RequestListener listener) {
        if (TextUtils.isEmpty(text)) {
            if (listener != null) {
                listener.onSuccess(null);
            }
            return;
        }

        CheckApi.checkSensitiveWords(text, new app.api.ResultCallback() {
            public void handleResult(final SensitiveWordResult result) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFailed(code, message);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((SensitiveWordResult) result);
            }
        });
    }

    /**
     * Initializes the payment plugin with the application context before enabling the
     * notification; onInitSuccess makes the same plugin call.
     */
    @Override
    public void enableClientDeliveryNotification() {
        PluginManager.getInstance().initPayment(appContext);
        PaymentManager.getInstance().enableClientDeliveryNotification();
    }

    /**
     * Uses appContext for messages because no activity is passed; failures of the order request
     * are reported as an empty list.
     */
    @Override
    public void queryCompleteOrders(final ResultCallback callback) {
        checkUiThread();
        if (!initialized) {
            String message = appContext.getString(AppStrings.not_initialized);
            Logger.info("SFSDK", message);
            UiUtils.showToast(appContext, message);
            return;
        }

        if (loginUser == null) {
            String message = appContext.getString(AppStrings.not_logged_in);
            Logger.info("SFSDK", message);
            UiUtils.showToast(appContext, message);
            return;
        }

        if (!NetworkMonitor.getInstance().isConnected()) {
            String message = appContext.getString(AppStrings.network_unavailable);
            Logger.info("SFSDK", message);
            UiUtils.showToast(appContext, message);
            return;
        }

        OrderApi.getCompleteOrders(loginUser.getUid(), new app.api.ResultCallback() {
            public void handleList(final List result) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String message) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // Reporting an empty list on failure means callers cannot tell a
                            // failed request from a user with no completed orders.
                            callback.onResult(Collections.EMPTY_LIST);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Object result) {
                handleList((List) result);
            }
        });
    }

    /**
     * Same checks and reporting as queryCompleteOrders, applied to refund orders.
     */
    @Override
    public void queryRefundOrders(final ResultCallback callback) {
        checkUiThread();
        if (!initialized) {
            String message = appContext.getString(AppStrings.not_initialized);
            Logger.info("SFSDK", message);
            UiUtils.showToast(appContext, message);
            return;
        }

        if (loginUser == null) {
            String message = appContext.getString(AppStrings.not_logged_in);
            Logger.info("SFSDK", message);
            UiUtils.showToast(appContext, message);
            return;
        }

        if (!NetworkMonitor.getInstance().isConnected()) {
            String message = appContext.getString(AppStrings.network_unavailable);
            Logger.info("SFSDK", message);
            UiUtils.showToast(appContext, message);
            return;
        }

        OrderApi.getRefundOrders(loginUser.getUid(), new app.api.ResultCallback() {
            public void handleList(final List result) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String message) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // As with completed orders, a failure becomes an empty list, never
                            // null.
                            callback.onResult(Collections.EMPTY_LIST);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Object result) {
                handleList((List) result);
            }
        });
    }

    /**
     * Does nothing without a session; otherwise records the time used by checkLowMemoryPurchase
     * and lets the payment manager check the activity's pending purchases.
     */
    @Override
    public void checkPendingPurchases(Activity activity) {
        if (loginUser == null) {
            return;
        }
        lastPurchaseCheckTime = SystemClock.elapsedRealtime();
        PaymentManager.getInstance().checkPendingPurchases(activity);
    }

    /**
     * Shows a message dialog only when a refund with a positive amount comes back; null results
     * and zero amounts show nothing.
     */
    @Override
    public void checkRefund(final Activity activity) {
        checkRefund(activity, new ResultCallback() {
            public void handleResult(RefundInfo refundInfo) {
                if (refundInfo != null && refundInfo.getAmount() > 0.0) {
                    new MessageDialog(activity, refundInfo.getMessage()).showDialog(false, true);
                }
            }

            @Override
            public void onResult(Object result) {
                handleResult((RefundInfo) result);
            }
        });
    }

    /**
     * Looks the platform up in the remote community links and opens the URL; a missing config, an
     * empty link or a failed open all report community_unavailable with -1.
     */
    @Override
    public void community(String platform, EventCallback callback) {
        if (!initialized) {
            if (callback != null) {
                callback.onFailed(-1, appContext.getString(AppStrings.not_initialized));
            }
            return;
        }

        RemoteConfig.CommunityLinks communityLinks = SdkSettings.getInstance().getCommunityLinks();
        String url = communityLinks == null ? null : communityLinks.getLink(platform);
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailed(-1, appContext.getString(AppStrings.community_unavailable));
            }
            return;
        }

        boolean success = AppInfo.openUrl(appContext, url);
        if (callback != null) {
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFailed(-1, appContext.getString(AppStrings.community_unavailable));
            }
        }
    }

    /**
     * Forwards the tutorial completion straight to analytics with no init or session check.
     */
    @Override
    public void completeTutorial(String tutorialId, String userId) {
        AnalyticsManager.getInstance().notifyCompleteTutorial(tutorialId, userId);
    }

    /**
     * After the usual init, session and network checks, asks for confirmation; only onConfirm
     * starts the deletion request, and cancel does nothing.
     */
    @Override
    public void deleteAccount(final Activity activity) {
        checkUiThread();
        if (!initialized) {
            String message = activity.getString(AppStrings.not_initialized);
            Logger.info("SFSDK", message);
            UiUtils.showToast(activity, message);
            return;
        }

        if (loginUser == null) {
            String message = activity.getString(AppStrings.not_logged_in);
            Logger.info("SFSDK", message);
            UiUtils.showToast(activity, message);
            return;
        }

        if (!NetworkMonitor.getInstance().isConnected()) {
            String message = activity.getString(AppStrings.network_unavailable);
            Logger.info("SFSDK", message);
            UiUtils.showToast(activity, message);
            return;
        }

        MessageDialog dialog = new MessageDialog(activity, activity.getString(AppStrings.delete_account_title), activity.getString(AppStrings.delete_account_message));
        dialog.setCallback(new MessageDialog.MessageCallback() {
            @Override
            public void onConfirm() {
                requestDeleteAccount(activity);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * Drops cached currencies, helpers and the game's currency, messaging, network and
     * authentication listeners, stops payments and unregisters the network callback.
     */
    @Override
    public void destroy() {
        if (localeCurrencies != null) {
            localeCurrencies.clear();
            localeCurrencies = null;
        }
        shareHelper = null;
        localeCurrencyListener = null;
        firebaseMessagingListener = null;
        networkStateListeners.clear();
        authenticationStatusListeners.clear();
        PaymentManager.getInstance().destroy();
        NetworkMonitor.getInstance().removeListener(networkStateCallback);
    }

    @Override
    public String getAdvertisingId() {
        return DeviceInfo.getAdvertisingId();
    }

    /**
     * An empty data field in the stored attribution data is filled from the sf.appsflyer.data
     * config value; a null object is returned as is.
     */
    @Override
    public AppsFlyerData getAppsFlyerData() {
        AppsFlyerData data = SdkSettings.getInstance().getAppsFlyerData();
        if (data != null && TextUtils.isEmpty(data.getData())) {
            data.setData(ConfigReader.getString("sf.appsflyer.data", null));
        }
        return data;
    }

    @Override
    public String getDeviceID() {
        return DeviceInfo.getDeviceId();
    }

    /**
     * The stored messaging data is returned with the latest token overlaid when one is known.
     */
    @Override
    public FirebaseData getFirebaseData() {
        FirebaseData data = SdkSettings.getInstance().getFirebaseData();
        if (data != null && !TextUtils.isEmpty(firebaseToken)) {
            data.setToken(firebaseToken);
        }
        return data;
    }

    @Override
    public FirebaseService getFirebaseService() {
        if (firebaseService == null) {
            firebaseService = new FirebaseReporter(appContext);
        }
        return firebaseService;
    }

    /**
     * Each fallback lookup first ensures the domain config is present, then asks SdkHelper and
     * reports the error kind with the original and fallback values to analytics.
     */
    @Override
    public String getGameServerDomainWhenOtherError(String domain) {
        SdkDomainManager.ensureDomainConfig();
        String result = SdkHelper.getFallbackDomain(domain);
        AnalyticsManager.getInstance().notifyGameServerError("OtherError", domain, result);
        return result;
    }

    @Override
    public List getGameServerIpWhenSSLError(String host) {
        SdkDomainManager.ensureDomainConfig();
        List ips = SdkHelper.getSslFallbackIps();
        // ips.toString() is called unconditionally, so SdkHelper must return a non-null list here
        // and in the unknown-host variant.
        AnalyticsManager.getInstance().notifyGameServerError("SSLError", host, ips.toString());
        return ips;
    }

    @Override
    public List getGameServerIpWhenUnknownHost(String host) {
        SdkDomainManager.ensureDomainConfig();
        List ips = SdkHelper.getUnknownHostFallbackIps();
        AnalyticsManager.getInstance().notifyGameServerError("UnknownHost", host, ips.toString());
        return ips;
    }

    /**
     * A new provider is built whenever the activity differs from the one the cached service holds,
     * so the service is tied to the latest caller's activity.
     */
    @Override
    public GameService getGameService(Activity activity) {
        if (gameService == null || activity != gameService.getActivity()) {
            gameService = new PlayGamesSnapshotProvider(activity);
        }
        return gameService;
    }

    /**
     * Same pattern as the domain fallback, for static resource hosts.
     */
    @Override
    public String getGameStaticDomainWhenError(String host) {
        SdkDomainManager.ensureDomainConfig();
        String result = SdkHelper.getFallbackStaticDomain(host);
        AnalyticsManager.getInstance().notifyGameServerError("StaticDomainError", host, result);
        return result;
    }

    @Override
    public String getPlatformName() {
        return SdkSettings.getInstance().getPlatformName();
    }

    @Override
    public String getSdkVersion() {
        return AppInfo.getSdkVersion();
    }

    @Override
    public TDService getTDService() {
        if (tdService == null) {
            tdService = new TDServiceImpl();
        }
        return tdService;
    }

    @Override
    public ThinkingDataInfo getThinkingData() {
        return SdkSettings.getInstance().getThinkingData();
    }

    @Override
    public UIService getUIService() {
        if (uiService == null) {
            uiService = new UIServiceImpl();
        }
        return uiService;
    }

    /**
     * Builds InitParams from the app id and key of the stored SDK config and delegates to the
     * three-argument init.
     */
    @Override
    public void init(Activity activity, final SdkListener listener) {
        SdkConfig config = SdkSettings.getInstance().getSdkConfig();
        InitParams params = new InitParams.Builder().setAppId(config.getAppId()).setAppKey(config.getAppKey()).build();
        init(activity, params, listener);
    }

    /**
     * Throws IllegalArgumentException for a null activity, params or listener, or an empty app id
     * or key; otherwise resets the session and starts the asynchronous init.
     */
    @Override
    public void init(Activity activity, InitParams params, SdkListener listener) {
        checkUiThread();
        if (activity == null || params == null || listener == null) {
            throw new IllegalArgumentException("The initialization parameter is invalid.");
        }

        if (TextUtils.isEmpty(params.getAppId())) {
            throw new IllegalArgumentException("The game appID is null or empty.");
        }

        if (TextUtils.isEmpty(params.getAppKey())) {
            throw new IllegalArgumentException("The game appKey is null or empty.");
        }

        userListener = listener;
        // Each init drops the in-memory session user; the game must log in again after init.
        loginUser = null;
        appContext = activity.getApplication();

        // A repeated init after success with an init config present reports success again without
        // network work.
        if (initialized && SdkSettings.getInstance().getInitConfig() != null) {
            onInitSuccess(activity);
            return;
        }

        SdkSettings.getInstance().setInitParams(params);
        Logger.info("SFSDK", String.format("Sdk start to initialize. The appID is %s.", SdkSettings.getInstance().getAppId()));
        String language = LocaleUtils.getLocaleTag(appContext);
        Logger.info("SFSDK", String.format("The deviceId is %s. The language is %s.", getInstance().getDeviceID(), language));

        AnalyticsManager.getInstance().notifyInitStart();
        // Starts the monitor here as well, in case attachApplication was not called or its idle
        // handler has not run yet.
        if (!NetworkMonitor.getInstance().isStarted()) {
            NetworkMonitor.getInstance().start();
        }
        NetworkMonitor.getInstance().addListener(networkStateCallback);

        boolean connected = NetworkMonitor.getInstance().isConnected();
        // Without a connection a settings dialog may be shown, but init still goes on and the
        // runnable is told it started offline.
        if (!connected) {
            showNetworkSettingsDialog(activity);
        }

        // The domain and init work runs off the UI thread; its results come back through
        // initSdkWithConfig and onInitSuccess.
        ThreadUtils.executeScheduled(new InitDomainRunnable(this, activity, connected));
        FirebaseHelper.initRemoteConfig();
    }

    @Override
    public boolean isNetworkAvailable() {
        return NetworkMonitor.getInstance().isConnected();
    }

    /**
     * Returns FALSE when not ready, otherwise records the review and returns TRUE; for example
     * with a threshold of 4, a 4.0 rating opens the store listing and 3.5 does not.
     */
    @Override
    public void launchGameCustomReview(final float satisfaction, final String suggestion, final ResultCallback callback) {
        checkUiThread();
        if (initializing || !initialized) {
            Logger.info("SFSDK", appContext.getString(AppStrings.not_initialized));
            if (callback != null) {
                callback.onResult(Boolean.FALSE);
            }
            return;
        }

        AnalyticsManager.getInstance().notifyGameCustomReview(satisfaction, suggestion);
        boolean shouldRedirectToStore = satisfaction >= SdkSettings.getInstance().getReviewThreshold();
        if (shouldRedirectToStore) {
            getReviewManager().openStoreListing(appContext, appContext.getPackageName());
        }

        if (callback != null) {
            callback.onResult(Boolean.TRUE);
        }
    }

    /**
     * Returns FALSE before init; otherwise the review manager runs the in-app review flow and
     * reports to the callback itself.
     */
    @Override
    public void launchInAppReview(final Activity activity, final ResultCallback callback) {
        checkUiThread();
        if (initializing || !initialized) {
            Logger.info("SFSDK", appContext.getString(AppStrings.not_initialized));
            if (callback != null) {
                callback.onResult(Boolean.FALSE);
            }
            return;
        }

        getReviewManager().requestReview(activity, callback);
    }

    /**
     * Failures go to the game's onLinkFailed with -1 for init or session problems and -3 with no
     * network; success is reported later through onLinkSuccess.
     */
    @Override
    public void linkAccount(Activity activity, int type) {
        checkUiThread();
        if (!initialized) {
            String message = activity.getString(AppStrings.not_initialized);
            Logger.info("SFSDK", message);
            onLinkFailureSimple(-1, message);
            return;
        }

        if (loginUser == null) {
            String message = activity.getString(AppStrings.not_logged_in);
            Logger.info("SFSDK", message);
            onLinkFailureSimple(-1, message);
            return;
        }

        if (!NetworkMonitor.getInstance().isConnected()) {
            onLinkFailureSimple(-3, activity.getString(AppStrings.network_unavailable));
            return;
        }

        LoginManager.startLinkAccount(activity, type, true, null);
    }

    @Override
    public void login(Activity activity) {
        login(activity, true);
    }

    /**
     * Checks are ordered: queue during init, fail before init, fail when login is disabled, ignore
     * while a login is running, then start a silent or automatic login.
     */
    @Override
    public void login(Activity activity, boolean autoLogin) {
        checkUiThread();
        // Recorded before any check so that a login queued during init replays with the same
        // autoLogin value.
        loginPending = autoLogin;

        if (initializing) {
            loginAfterInit = true;
            Logger.warn("SFSDK", "Sdk is now initializing, login will be called after init.");
            return;
        }

        // Before init the game's listener is called directly, skipping handleLoginFailure and its
        // analytics and dialogs.
        if (!initialized) {
            String message = activity.getString(AppStrings.not_initialized);
            Logger.info("SFSDK", message);
            if (userListener != null) {
                userListener.onLoginFailed(-1, message);
            }
            return;
        }

        if (!SdkSettings.getInstance().isLoginEnabled()) {
            String message = activity.getString(AppStrings.login_disabled);
            Logger.info("SFSDK", message);
            onLoginFailureSimple(-1, message);
            return;
        }

        // A second call during a running login only shows a toast and leaves the running one
        // untouched.
        if (loggingIn) {
            UiUtils.showToast(activity, activity.getString(AppStrings.login_in_progress));
            return;
        }

        // An explicit login supersedes any relogin or refresh that was waiting for the network.
        reloginOnNetwork = false;
        refreshOnNetwork = false;
        if (SdkSettings.getInstance().isSilentLoginEnabled()) {
            // Only the silent path sets loggingIn here; the result must reach handleLoginSuccess
            // or handleLoginFailure to clear it.
            loggingIn = true;
            LoginManager.silentLogin(activity, autoLogin);
            return;
        }
        LoginManager.autoLogin(activity, autoLogin);
    }

    /**
     * Logging into a given account type goes through switchAccount, with the same warning flow.
     */
    @Override
    public void loginAccount(Activity activity, int type) {
        switchAccount(activity, type);
    }

    /**
     * Does nothing when no user is logged in, so listeners are not told of a logout that did not
     * happen.
     */
    @Override
    public void logout(Activity activity) {
        checkUiThread();
        Logger.info("SFSDK", "Sdk logout called");
        if (loginUser == null) {
            return;
        }
        handleLogout(activity);
    }

    /**
     * The payment manager decides the result; no init or session check is made here.
     */
    @Override
    public boolean notifyServerDeliverySuccess(PurchaseInfo purchaseInfo) {
        return PaymentManager.getInstance().notifyDeliverySuccess(purchaseInfo);
    }

    @Override
    public void openBrowser(String url) {
        if (!TextUtils.isEmpty(url)) {
            AppInfo.openUrl(appContext, url);
        }
    }

    /**
     * A finishing or destroyed activity returns silently with no callback; the other checks report
     * through onPaymentFailed with -1, or -3 for no network.
     */
    @Override
    public void pay(Activity activity, PurchaseInfo purchaseInfo) {
        checkUiThread();
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        if (!initialized) {
            handlePaymentFailure(-1, activity.getString(AppStrings.not_initialized));
            return;
        }

        if (loginUser == null) {
            String message = activity.getString(AppStrings.not_logged_in);
            Logger.error("SFSDK", message);
            handlePaymentFailure(-1, message);
            return;
        }

        if (!SdkSettings.getInstance().isPaymentEnabled()) {
            String message = activity.getString(AppStrings.payment_disabled);
            Logger.error("SFSDK", message);
            handlePaymentFailure(-1, message);
            return;
        }

        if (!NetworkMonitor.getInstance().isConnected()) {
            handlePaymentFailure(-3, activity.getString(AppStrings.network_unavailable));
            return;
        }

        PaymentManager.getInstance().pay(activity, purchaseInfo, loginUser);
    }

    /**
     * Returns silently for a finishing activity; init and session failures go to the listener with
     * -1 before the payment manager takes over.
     */
    @Override
    public void preRegistration(Activity activity, RequestListener listener) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        if (!initialized) {
            if (listener != null) {
                listener.onFailed(-1, activity.getString(AppStrings.not_initialized));
            }
            return;
        }

        if (loginUser == null) {
            if (listener != null) {
                listener.onFailed(-1, activity.getString(AppStrings.not_logged_in));
            }
            return;
        }

        PaymentManager.getInstance().preRegistration(activity, listener);
    }

    /**
     * Runs login type 8 through the session login manager for the current activity and maps the
     * returned ProfileInfo field by field into a Profile.
     */
    @Override
    public void queryProfile(final Activity activity, final RequestListener listener) {
        checkUiThread();
        if (initializing || !initialized) {
            String message = appContext.getString(AppStrings.not_initialized);
            Logger.info("SFSDK", message);
            if (listener != null) {
                listener.onFailed(-1, message);
            }
            return;
        }

        if (loginUser == null) {
            String message = appContext.getString(AppStrings.not_logged_in);
            Logger.error("SFSDK", message);
            if (listener != null) {
                listener.onFailed(-1, message);
            }
            return;
        }

        LoginCallback loginHost = LoginCallback.get(activity);
        app.session.LoginManager.getInstance().startLogin(loginHost, 8, new RequestListener() {
            public void handleDetails(ProfileInfo details) {
                if (listener != null) {
                    Profile profile = new Profile();
                    profile.setId(details.getId());
                    profile.setAccessToken(details.getAccessToken());
                    profile.setName(details.getName());
                    profile.setEmail(details.getEmail());
                    profile.setPhotoUrl(details.getPhotoUrl());
                    profile.setIdToken(details.getIdToken());
                    listener.onSuccess(profile);
                }
            }

            @Override
            public void onFailed(int errorCode, String message) {
                if (listener != null) {
                    listener.onFailed(errorCode, message);
                }
            }

            @Override
            public void onSuccess(Object result) {
                handleDetails((ProfileInfo) result);
            }
        });
    }

    /**
     * Shared by the refresh paths: check failures call the listener synchronously on the calling
     * thread, API results are posted to the UI thread.
     */
    private void requestBoundAccounts(final RequestListener listener) {
        if (initializing || !initialized) {
            String message = appContext.getString(AppStrings.not_initialized);
            Logger.info("SFSDK", message);
            if (listener != null) {
                listener.onFailed(-1, message);
            }
            return;
        }

        if (loginUser == null) {
            String message = appContext.getString(AppStrings.not_logged_in);
            Logger.error("SFSDK", message);
            if (listener != null) {
                listener.onFailed(-1, message);
            }
            return;
        }

        UserApi.getBoundAccounts(loginUser.getUid(), new app.api.ResultCallback() {
            public void handleList(final List list) {
                // The cache is rebuilt on the callback's thread before the listener is posted, so
                // hasNoBoundAccount already sees the new data when the listener runs.
                cacheBoundAccounts(list);
                if (listener != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(list);
                        }
                    });
                }
            }

            @Override
            public void onFailed(final int errorCode, final String message) {
                if (listener != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The server code is passed through ErrorMessages so the listener gets
                            // a displayable message.
                            listener.onFailed(errorCode, ErrorMessages.getErrorMessage(errorCode, message));
                        }
                    });
                }
            }

            @Override
            public void onSuccess(Object result) {
                handleList((List) result);
            }
        });
    }

    /**
     * Adapts requestBoundAccounts to a Consumer: the list on success, null on any failure,
     * including the not-initialized and not-logged-in checks.
     */
    public void refreshBoundAccounts(final Consumer consumer) {
        requestBoundAccounts(new RequestListener() {
            public void handleList(List list) {
                if (consumer != null) {
                    consumer.accept(list);
                }
            }

            @Override
            public void onFailed(int errorCode, String message) {
                if (consumer != null) {
                    consumer.accept(null);
                }
            }

            @Override
            public void onSuccess(Object result) {
                handleList((List) result);
            }
        });
    }

    /**
     * Refreshes the session token; on success cacheUser replaces and persists loginUser on the UI
     * thread before the listener sees the new user.
     */
    @Override
    public void refreshUser(final RequestListener listener) {
        checkUiThread();
        if (initializing || !initialized) {
            String message = appContext.getString(AppStrings.not_initialized);
            Logger.info("SFSDK", message);
            if (listener != null) {
                listener.onFailed(-1, message);
            }
            return;
        }

        if (loginUser == null) {
            String message = appContext.getString(AppStrings.not_logged_in);
            Logger.error("SFSDK", message);
            if (listener != null) {
                listener.onFailed(-1, message);
            }
            return;
        }

        UserApi.refreshToken(loginUser, new app.api.ResultCallback() {
            public void handleUser(final User user) {
                Logger.info("SFSDK", "Token refresh success. The current login uid:" + user.getUid());
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getInstance().cacheUser(user);
                        if (listener != null) {
                            listener.onSuccess(user);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int errorCode, final String message) {
                Logger.error("SFSDK", "Token refresh failed. code:" + errorCode + "; message:" + message);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFailed(errorCode, message);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Object result) {
                handleUser((User) result);
            }
        });
    }

    /**
     * Removing a null or unregistered listener has no effect; the same holds for the two remove
     * methods below.
     */
    @Override
    public void removeAuthenticationStatusListener(AuthenticationStatusListener listener) {
        if (listener != null && authenticationStatusListeners.contains(listener)) {
            authenticationStatusListeners.remove(listener);
        }
    }

    @Override
    public void removeConversionDataListener(ConversionDataListener listener) {
        if (listener != null && conversionDataListeners.contains(listener)) {
            conversionDataListeners.remove(listener);
        }
    }

    @Override
    public void removeNetworkStateListener(NetworkStateListener listener) {
        if (listener != null && networkStateListeners.contains(listener)) {
            networkStateListeners.remove(listener);
        }
    }

    /**
     * Sources are tried in order: the cached object with a media source, then the campaign and
     * media source saved in config, then the server.
     */
    @Override
    public void requestConversionData(final RequestListener listener) {
        if (initializing || !initialized) {
            if (listener != null) {
                listener.onFailed(-1, appContext.getString(AppStrings.not_initialized));
            }
            return;
        }

        if (loginUser == null) {
            if (listener != null) {
                listener.onFailed(-1, appContext.getString(AppStrings.not_logged_in));
            }
            return;
        }

        // A cached object is trusted only when its media source is non-empty; otherwise the lookup
        // continues.
        if (conversionData != null && !TextUtils.isEmpty(conversionData.getMediaSource())) {
            if (listener != null) {
                listener.onSuccess(conversionData);
            }
            return;
        }

        String campaign = ConfigReader.getString("sf.conversion.campaign");
        String mediaSource = ConfigReader.getString("sf.conversion.media_source");

        // Both saved values must be non-empty; if either is missing the server is asked.
        if (TextUtils.isEmpty(campaign) || TextUtils.isEmpty(mediaSource)) {
            UserApi.getConversionData(loginUser.getUid(), new app.api.ResultCallback() {
                public void handleConversion(final ConversionData data) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Server values are saved one by one, and only when non-empty, so the
                            // next call can be answered from config.
                            if (!TextUtils.isEmpty(data.getCampaign())) {
                                ConfigReader.putString("sf.conversion.campaign", data.getCampaign());
                            }
                            if (!TextUtils.isEmpty(data.getMediaSource())) {
                                ConfigReader.putString("sf.conversion.media_source", data.getMediaSource());
                            }
                            if (listener != null) {
                                listener.onSuccess(data);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(final int errorCode, final String message) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailed(errorCode, message);
                            }
                        }
                    });
                }

                @Override
                public void onSuccess(Object result) {
                    handleConversion((ConversionData) result);
                }
            });
            return;
        }

        // Built from the saved values and reported synchronously on the calling thread, without
        // touching the cached conversionData.
        ConversionData data = new ConversionData.Builder().setCampaign(campaign).setMediaSource(mediaSource).build();
        if (listener != null) {
            listener.onSuccess(data);
        }
    }

    /**
     * Same readiness checks as the other account queries; the latest reply is posted to the UI
     * thread before the listener runs.
     */
    @Override
    public void requestLatestFeedbackReply(final RequestListener listener) {
        if (initializing || !initialized) {
            if (listener != null) {
                listener.onFailed(-1, appContext.getString(AppStrings.not_initialized));
            }
            return;
        }

        if (loginUser == null) {
            if (listener != null) {
                listener.onFailed(-1, appContext.getString(AppStrings.not_logged_in));
            }
            return;
        }

        TicketApi.getLatestReply(loginUser.getUid(), new app.api.ResultCallback() {
            public void handleReply(final FeedbackReply reply) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSuccess(reply);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int errorCode, final String message) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFailed(errorCode, message);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Object result) {
                handleReply((FeedbackReply) result);
            }
        });
    }

    /**
     * Unlike the account queries, this request has no init or session check.
     */
    @Override
    public void requestServerTime(final RequestListener listener) {
        TestApi.getServerTime(new app.api.ResultCallback() {
            public void handleTime(final Long serverTime) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSuccess(serverTime);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int errorCode, final String message) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFailed(errorCode, message);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Object result) {
                handleTime((Long) result);
            }
        });
    }

    /**
     * Returns silently for a finishing activity and toasts before init; it reloads any missing
     * domain or init config before reading the customer service URL.
     */
    @Override
    public void service(Activity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        if (!initialized) {
            UiUtils.showToastFromResource(activity, AppStrings.not_initialized);
            return;
        }

        refreshSdkConfig();
        String url = SdkSettings.getInstance().getCustomerServiceUrl();
        if (!TextUtils.isEmpty(url)) {
            // The URL is built with the current user, which can be null when no one is logged in.
            url = AppInfo.buildServiceUrl(url, getInstance().getCurrentUser());
            AppInfo.openUrl(activity.getApplication(), url);
        }
    }

    /**
     * A null listener is ignored; otherwise registration also triggers delivery or a request, as
     * addConversionDataListener does.
     */
    @Override
    public void setConversionDataListener(ConversionDataListener listener) {
        if (listener != null) {
            addConversionDataListener(listener);
        }
    }

    @Override
    public void setDeepLinkListener(ResultCallback callback) {
        DeepLinkManager.setListener(callback);
    }

    /**
     * Replaces the listener and immediately hands a new non-null listener any token already known.
     */
    @Override
    public void setFirebaseMessagingListener(final FirebaseMessagingListener listener) {
        firebaseMessagingListener = listener;
        if (listener != null && !TextUtils.isEmpty(firebaseToken)) {
            firebaseMessagingListener.onFirebaseToken(firebaseToken);
        }
    }

    /**
     * Replaces the listener and immediately hands it the currencies already known, if any.
     */
    @Override
    public void setLocaleCurrencyListener(LocaleCurrencyListener listener) {
        localeCurrencyListener = listener;
        if (listener != null && localeCurrencies != null) {
            listener.onLocaleCurrency(localeCurrencies);
        }
    }

    /**
     * When the share helper declines the content, the callback gets -1 with a null message.
     */
    @Override
    public void shareNative(Activity activity, ShareContent shareInfo, EventCallback callback) {
        checkUiThread();
        if (!getShareHelper().share(activity, shareInfo, callback)) {
            if (callback != null) {
                callback.onFailed(-1, null);
            }
        }
    }

    /**
     * Submits without a result callback.
     */
    @Override
    public void submit(Activity activity, RoleInfo roleInfo) {
        submit(activity, roleInfo, null);
    }

    /**
     * Needs a session with a uid and a RoleInfo with a valid data type, role id and server id; it
     * then stamps uid and app version, reports the event and uploads.
     */
    @Override
    public void submit(Activity activity, RoleInfo roleInfo, EventCallback callback) {
        checkUiThread();
        try {
            if (loginUser == null || TextUtils.isEmpty(loginUser.getUid())) {
                Logger.error("SFSDK", "Failed to submit game data, the current login user is null.");
                if (callback != null) {
                    callback.onFailed(-1, appContext.getString(AppStrings.not_logged_in));
                }
                return;
            }

            if (!AppInfo.isValidDataType(roleInfo.getDataType()) || TextUtils.isEmpty(roleInfo.getRoleId()) || TextUtils.isEmpty(roleInfo.getServerId())) {
                Logger.error("SFSDK", "Failed to submit game data, invalid params.");
                if (callback != null) {
                    callback.onFailed(-1, appContext.getString(AppStrings.invalid_game_data));
                }
                return;
            }

            // Stored before the upload, so getGameData reflects the latest accepted submission
            // even if the upload later fails.
            gameData = roleInfo;
            roleInfo.setUid(loginUser.getUid());
            roleInfo.setAppVersion(SdkSettings.getInstance().getAppVersion());
            SdkHelper.reportEvent(roleInfo);
            RoleApi.uploadRole(roleInfo, new SubmitCallback(this, roleInfo, callback));
            // For data type 4 the game's onExitGame runs immediately, without waiting for the
            // upload result.
            if (roleInfo.getDataType() == 4) {
                notifyExitGame();
            }
        } catch (Exception error) {
            Logger.error("SFSDK", "Failed to submit game data with exception, message:" + error.getMessage());
            error.printStackTrace();
            if (callback != null) {
                callback.onFailed(-1, error.getMessage());
            }
        }
    }

    /**
     * Reloads missing config first; there is no init or session check before the upload.
     */
    @Override
    public void submitFeedback(int category, float score, String description, final RequestListener listener) {
        refreshSdkConfig();
        ReviewApi.uploadReview(category, score, description, new app.api.ResultCallback() {
            public void handleVoid(final Void result) {
                Logger.info("SFSDK", "Submit feedback successful.");
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int errorCode, final String message) {
                Logger.errorFormat("SFSDK", "Submit feedback failed. code: %d, message: %s", errorCode, message);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFailed(errorCode, message);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Object result) {
                handleVoid((Void) result);
            }
        });
    }

    /**
     * Before init or without a network the login failure path is used; otherwise the login may be
     * preceded by a warning for a user of account type 1.
     */
    @Override
    public void switchAccount(final Activity activity, final int type) {
        checkUiThread();
        if (!initialized) {
            String message = activity.getString(AppStrings.not_initialized);
            Logger.info("SFSDK", message);
            onLoginFailureSimple(-1, message);
            return;
        }

        if (!NetworkMonitor.getInstance().isConnected()) {
            onLoginFailureSimple(-3, activity.getString(AppStrings.network_unavailable));
            return;
        }

        final Runnable loginTask = new Runnable() {
            @Override
            public void run() {
                LoginManager.loginWithType(activity, type, true, null);
            }
        };

        // The warning is considered only for a logged-in user of account type 1 when the remote
        // setting enables it; every other case logs in directly.
        if (loginUser != null && loginUser.getAccountType() == 1 && SdkSettings.getInstance().isSwitchWarningEnabled()) {
            // An empty map may mean the accounts were not loaded yet, so they are fetched first; a
            // fetch that still yields nothing leads to the warning.
            if (boundAccounts.isEmpty()) {
                final LoadingDialog loadingDialog = LoadingDialogHelper.showLoading(activity, true);
                refreshBoundAccounts(new Consumer() {
                    public void handleList(List result) {
                        LoadingDialogHelper.dismissLoading(loadingDialog);
                        // hasNoBoundAccount decides between the direct login and the warning
                        // dialog, which receives loginTask to continue with.
                        if (!hasNoBoundAccount()) {
                            loginTask.run();
                        } else {
                            SdkHelper.showSwitchAccountWarning(activity, loginTask);
                        }
                    }

                    @Override
                    public void accept(Object result) {
                        handleList((List) result);
                    }
                });
            } else if (!hasNoBoundAccount()) {
                // Cached bound accounts are used as is, with no new request.
                loginTask.run();
            } else {
                SdkHelper.showSwitchAccountWarning(activity, loginTask);
            }
        } else {
            loginTask.run();
        }
    }

    /**
     * A null country becomes an empty country; the locale is applied to the activity and to the
     * application.
     */
    @Override
    public void switchLanguage(final Activity activity, final String language, final String country) {
        final Locale locale = new Locale(language, country == null ? "" : country);
        LocaleUtils.setLocale(activity, locale);
        LocaleUtils.setLocale(activity.getApplication(), locale);
    }

    /**
     * With no network names every target receives the event; otherwise only names matched exactly
     * by contains, so trackAdRevenue(e, "Firebase") only logs the impression.
     */
    @Override
    public void trackAdRevenue(final AdRevenueEvent event, final String... networks) {
        boolean forAll = networks == null || networks.length == 0;
        List targets = forAll ? Collections.EMPTY_LIST : Arrays.asList(networks);

        if (forAll || targets.contains("Sofish")) {
            AdAnalytics.forwardAdRevenue(event);
        }

        if (forAll || targets.contains("AppsFlyer")) {
            AdAnalytics.reportAppsFlyerRevenue(event);
        }

        if (forAll || targets.contains("Firebase")) {
            AdAnalytics.logFirebaseImpression(event);
        }

        if (forAll || targets.contains("ThinkingData")) {
            AdAnalytics.trackThinkingData(event);
        }
    }

    /**
     * Events with a category go through trackEventSingle; events without one go through
     * trackEvent.
     */
    @Override
    public void trackEvent(String eventName, String category, Map params) {
        trackEvent(eventName, category, params, null);
    }

    @Override
    public void trackEvent(String eventName, Map params) {
        trackEvent(eventName, params, null);
    }

    @Override
    public void trackEvent(String eventName, Map params, EventCallback callback) {
        AnalyticsManager.getInstance().trackEvent(eventName, params, callback);
    }

    @Override
    public void trackEvent(String eventName, String category, Map params, EventCallback callback) {
        AnalyticsManager.getInstance().trackEventSingle(eventName, category, params, callback);
    }

    /**
     * Empty text succeeds with null and no request; an empty target language falls back to the
     * device locale tag.
     */
    @Override
    public void translate(String text, String targetLanguage, final RequestListener listener) {
        if (TextUtils.isEmpty(text)) {
            if (listener != null) {
                listener.onSuccess(null);
            }
            return;
        }

        String language = TextUtils.isEmpty(targetLanguage) ? LocaleUtils.getLocaleTag(appContext) : targetLanguage;
        CheckApi.translate(text, language, new app.api.ResultCallback() {
            public void handleTranslation(final TranslationResult translation) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSuccess(translation);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int errorCode, final String message) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFailed(errorCode, message);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Object result) {
                handleTranslation((TranslationResult) result);
            }
        });
    }

    public String getCurrentUid() {
        return loginUser == null ? null : loginUser.getUid();
    }

    public Activity getCurrentActivity() {
        return activityCallbacks.getCurrentActivity();
    }

    public User getCurrentUser() {
        return loginUser;
    }

    public RoleInfo getGameData() {
        return gameData;
    }

    /**
     * False without a session or for account types other than 1; true when no accounts are cached
     * or the only one is keyed 1, so {1:a} gives true and {1:a, 2:b} false.
     */
    public boolean hasNoBoundAccount() {
        if (loginUser == null || loginUser.getAccountType() != 1) {
            return false;
        }
        return boundAccounts.isEmpty() || (boundAccounts.size() == 1 && boundAccounts.containsKey(1));
    }

    public boolean isActivityResumed() {
        return activityCallbacks.isActivityResumed();
    }

    public boolean isLoginPending() {
        return loginPending;
    }

    public void markReloginOnNetwork() {
        reloginOnNetwork = true;
    }

    public void markRefreshOnNetwork() {
        refreshOnNetwork = true;
    }

    /**
     * Replaces the in-memory user and persists it, as token refresh does.
     */
    public void cacheUser(User user) {
        loginUser = user;
        UserStore.saveLoginUser(user);
    }

    /**
     * Null or empty data is ignored; listeners are notified on the UI thread while the user
     * properties are set on the calling thread.
     */
    public void handleConversionData(ConversionData data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        conversionData = data;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyConversionListeners();
            }
        });
        if (!TextUtils.isEmpty(data.getCampaign())) {
            FirebaseHelper.setUserProperty("Campaign", data.getCampaign());
        }
        if (!TextUtils.isEmpty(data.getMediaSource())) {
            FirebaseHelper.setUserProperty("MediaSource", data.getMediaSource());
        }
    }

    /**
     * Posts the message only when a messaging listener is registered at the time of the call.
     */
    public void dispatchMessage(final PushMessage message) {
        if (firebaseMessagingListener != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    firebaseMessagingListener.onMessageReceived(message);
                }
            });
        }
    }

    public void onPaymentSuccessNotify(PurchaseInfo purchaseInfo) {
        if (userListener != null) {
            userListener.onPaymentSuccess(purchaseInfo);
        }
    }

    /**
     * Analytics receives the raw code, subCode and message; the game only sees the subCode and the
     * message mapped through ErrorMessages.
     */
    public void reportLinkFailure(int code, int subCode, String message) {
        AnalyticsManager.getInstance().notifyLinkFailed(code, subCode, message);
        String errorMessage = ErrorMessages.getErrorMessage(subCode, message);
        if (userListener != null) {
            userListener.onLinkFailed(subCode, errorMessage);
        }
    }

    /**
     * Uses code -1 for failures detected inside the SDK before any link request.
     */
    public void onLinkFailureSimple(int subCode, String message) {
        reportLinkFailure(-1, subCode, message);
    }

    /**
     * The linked user becomes the session user and is persisted, the ids are updated, and bound
     * accounts are refreshed so the switch warning sees the new link.
     */
    public void onLinkSuccess(int type, User user) {
        Logger.info("SFSDK", LoginTypes.nameOf(type) + " link successfully. The uid:" + user.getUid());
        pendingUser = null;
        loginUser = user;
        UserStore.saveLoginUser(user);
        getReviewManager().setUserId(user.getUid());
        AnalyticsManager.getInstance().notifySetUserId(user.getUid());
        if (userListener != null) {
            userListener.onLinkSuccess(loginUser);
        }
        AnalyticsManager.getInstance().notifyLinkSuccess(type, loginUser);
        refreshBoundAccounts(null);
    }

    /**
     * Logs in and persists the user.
     */
    public void onLoginSuccessDefault(User user) {
        handleLoginSuccess(user, true);
    }

    /**
     * Stored for handleLoginSuccess and passed to the attribution tracker at once.
     */
    public void setExtraData(JSONObject data) {
        extraData = data;
        AttributionTracker.setExtraData(data);
    }

    /**
     * Reuses setFirebaseMessagingListener on the UI thread to deliver the new token to whatever
     * listener is registered.
     */
    public void setFirebaseToken(String token) {
        firebaseToken = token;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setFirebaseMessagingListener(firebaseMessagingListener);
            }
        });
    }

    /**
     * Null or empty lists are ignored, keeping the previous list.
     */
    public void setLocaleCurrencies(List currencies) {
        if (currencies == null || currencies.isEmpty()) {
            return;
        }
        localeCurrencies = currencies;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLocaleCurrencyListener(localeCurrencyListener);
            }
        });
    }

    public void setPendingUser(User user) {
        pendingUser = user;
    }

    /**
     * Runs on a worker and waits for API config; stored records are cleared before the upload
     * starts.
     */
    public void uploadPendingLoginRecords() {
        ThreadUtils.executeOnWorker(new Runnable() {
            @Override
            public void run() {
                if (SdkSettings.getInstance().getApiConfig() == null) {
                    return;
                }

                List records = UserStore.getLoginRecords();
                if (records == null || records.isEmpty()) {
                    return;
                }

                UserStore.clearLoginRecords();
                int total = records.size();
                // Uploads in batches of at most 100 records.
                for (int i = 0; i < total; i += 100) {
                    // For example, 250 records go out as sublists 0-100, 100-200 and 200-250; each
                    // sublist is copied into its own ArrayList before being handed over.
                    int end = Math.min(i + 100, total);
                    LoginManager.uploadLoginRecords(new ArrayList(records.subList(i, end)));
                }
            }
        });
    }

    /**
     * Both attribution methods do nothing unless attribution is enabled; this one initializes the
     * tracker and startAttribution starts it, with the same key and API URL.
     */
    private void initAttribution(ServerUrls urls) {
        if (SdkSettings.getInstance().isAttributionEnabled()) {
            String key = SdkSettings.getInstance().getAttributionKey();
            AttributionTracker.init(appContext, key, urls.getApiUrl());
        }
    }

    public void startAttribution(ServerUrls urls) {
        if (SdkSettings.getInstance().isAttributionEnabled()) {
            String key = SdkSettings.getInstance().getAttributionKey();
            AttributionTracker.start(appContext, key, urls.getApiUrl());
        }
    }

    /**
     * Null and duplicate listeners are skipped; the same holds for the network listener add
     * method.
     */
    @Override
    public void addAuthenticationStatusListener(AuthenticationStatusListener listener) {
        if (listener != null && !authenticationStatusListeners.contains(listener)) {
            authenticationStatusListeners.add(listener);
        }
    }

    /**
     * When conversion data is cached, all registered listeners are notified, not only the new one;
     * otherwise a request is made whose result is kept only when it has a media source.
     */
    @Override
    public void addConversionDataListener(final ConversionDataListener listener) {
        if (listener != null && !conversionDataListeners.contains(listener)) {
            conversionDataListeners.add(listener);
        }

        if (conversionData != null && !conversionData.isEmpty()) {
            notifyConversionListeners();
        } else {
            requestConversionData(new RequestListener() {
                public void handleResult(ConversionData data) {
                    if (data != null && !TextUtils.isEmpty(data.getMediaSource())) {
                        handleConversionData(data);
                    }
                }

                @Override
                public void onFailed(int errorCode, String message) {
                }

                @Override
                public void onSuccess(Object result) {
                    handleResult((ConversionData) result);
                }
            });
        }
    }

    @Override
    public void addNetworkStateListener(NetworkStateListener listener) {
        if (listener != null && !networkStateListeners.contains(listener)) {
            networkStateListeners.add(listener);
        }
    }

    /**
     * Uses code -1 for failures detected inside the SDK before any login request.
     */
    public void onLoginFailureSimple(int subCode, String message) {
        handleLoginFailure(-1, subCode, message);
    }

    /**
     * Clears loggingIn, reports to analytics, shows a dialog for some subCodes and passes subCode
     * and a message to the game; for subCode 1002 the message is null.
     */
    public void handleLoginFailure(int code, int subCode, String message) {
        loggingIn = false;
        AnalyticsManager.getInstance().notifyLoginFailed(code, subCode, message);

        Activity activity = getCurrentActivity();
        String errorMessage;
        // This dialog's confirm button opens the customer service link built for the pending user;
        // cancel does nothing.
        if (subCode == 1023 && pendingUser != null) {
            errorMessage = appContext.getString(AppStrings.login_error_1023);
            MessageDialog dialog = new MessageDialog(activity, errorMessage);
            dialog.setConfirmText(appContext.getString(AppStrings.contact_customer_service));
            dialog.setCallback(new MessageDialog.MessageCallback() {
                @Override
                public void onConfirm() {
                    String url = AppInfo.buildServiceUrl(SdkSettings.getInstance().getCustomerServiceUrl(), pendingUser);
                    AppInfo.openUrl(appContext, url);
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        } else if (subCode == 1003) {
            // SubCode 1003 also shows the mapped message in a dialog.
            errorMessage = ErrorMessages.getErrorMessage(subCode, message);
            new MessageDialog(activity, errorMessage).showDialog(false, true);
        } else if (subCode != 1002) {
            // Other subCodes, except 1002, are mapped without a dialog.
            errorMessage = ErrorMessages.getErrorMessage(subCode, message);
        } else {
            errorMessage = null;
        }

        if (userListener != null) {
            userListener.onLoginFailed(subCode, errorMessage);
        }
    }

    /**
     * Sets the session user, records the login time, persists when asked, updates user ids,
     * handles new registrations, informs the game and listeners, then refreshes session data.
     */
    public void handleLoginSuccess(User user, boolean persist) {
        Logger.info("SFSDK", "Sdk login successfully. The account type:" + user.getAccountType() + ", uid:" + user.getUid());
        loggingIn = false;
        loginUser = user;
        SdkSettings.getInstance().setLoginTime(System.currentTimeMillis());

        // Passing false keeps the user in memory without writing it to the store.
        if (persist) {
            UserStore.saveLoginUser(user);
        }

        AttributionTracker.setUserId(user.getUid());
        getReviewManager().setUserId(user.getUid());
        AnalyticsManager.getInstance().notifySetUserId(user.getUid());

        // New users are recorded locally and in analytics, and the extra attribution data and cost
        // and registration user properties are applied.
        if (LoginManager.isNewUser(user)) {
            UserStore.addRegisteredAccount(user.getUid());
            AnalyticsManager.getInstance().notifyRegister(user);
            if (extraData != null && extraData.length() > 0) {
                AttributionTracker.setExtraData(extraData);
            }
            if (user.getCostValue() > 0.0) {
                FirebaseHelper.setUserProperty("cost_value", String.valueOf(user.getCostValue()));
            }
            FirebaseHelper.setUserProperty("reg_timestamp", String.valueOf(user.getRegisterTime()));
        }

        AnalyticsManager.getInstance().notifyLoginSuccess(user);
        Map params = new HashMap();
        // "success" records whether a game listener was present to receive the login result; only
        // the last four characters of the token are logged.
        params.put("success", userListener != null);
        params.put("account_type", user.getAccountType());
        params.put("user_id", user.getUid());
        params.put("user_name", user.getUserName());
        params.put("token_suffix", SdkHelper.lastFourChars(user.getToken()));
        AnalyticsManager.getInstance().trackEvent("sdk_login_success_notify", params, null);

        if (userListener != null) {
            // The wait-for-network variant is used once, after a login replayed by the network
            // callback.
            if (loginWaitingForNetwork) {
                loginWaitingForNetwork = false;
                userListener.onLoginSuccessWaitForNetwork(user);
            } else {
                userListener.onLoginSuccess(user);
            }
        }

        if (!authenticationStatusListeners.isEmpty()) {
            Iterator iterator = authenticationStatusListeners.iterator();
            while (iterator.hasNext()) {
                ((AuthenticationStatusListener) iterator.next()).onAuthenticationStatusChanged(true, user.getUid());
            }
        }

        // Session data is refreshed after the game has been told of the login, ending with a
        // pending purchase check when a live activity exists.
        refreshBoundAccounts(null);
        refreshLocaleCurrency();
        Activity activity = getCurrentActivity();
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            checkPendingPurchases(activity);
        }
    }

    /**
     * Clears the session first, so loginUser is already null when the game and listeners are told
     * of the logout.
     */
    public void handleLogout(Activity activity) {
        Logger.info("SFSDK", "The current user is logged out.");
        clearSessionState();
        AnalyticsManager.getInstance().notifyLogout();

        if (userListener != null) {
            userListener.onLogout();
        }

        if (!authenticationStatusListeners.isEmpty()) {
            Iterator iterator = authenticationStatusListeners.iterator();
            while (iterator.hasNext()) {
                ((AuthenticationStatusListener) iterator.next()).onAuthenticationStatusChanged(false, null);
            }
        }
    }

    /**
     * Same cleanup as logout but reports onDeleted and sends no logout analytics event.
     */
    public void onAccountDeleted() {
        clearSessionState();
        if (userListener != null) {
            userListener.onDeleted();
        }

        if (!authenticationStatusListeners.isEmpty()) {
            Iterator iterator = authenticationStatusListeners.iterator();
            while (iterator.hasNext()) {
                ((AuthenticationStatusListener) iterator.next()).onAuthenticationStatusChanged(false, null);
            }
        }
    }

    /**
     * An empty message is replaced by the text ErrorMessages gives for the code.
     */
    public void handlePaymentFailure(int errorCode, String message) {
        if (TextUtils.isEmpty(message)) {
            message = ErrorMessages.getErrorMessage(errorCode, message);
        }
        if (userListener != null) {
            userListener.onPaymentFailed(errorCode, message);
        }
    }

    private ShareHelper getShareHelper() {
        if (shareHelper == null) {
            shareHelper = new ShareHelper();
        }
        return shareHelper;
    }

    /**
     * Created from the class name in ClassConstants through ReflectUtils and cast to StoreService;
     * a class of another type would throw ClassCastException.
     */
    public StoreService getReviewManager() {
        if (reviewManager == null) {
            reviewManager = (StoreService) ReflectUtils.newInstance(ClassConstants.storeProviderClass);
        }
        return reviewManager;
    }

    /**
     * Only logs and reports an analytics event when called off the main thread; it does not throw,
     * so the calling method continues.
     */
    private void checkUiThread() {
        if (!ThreadUtils.isMainThread()) {
            Thread thread = Thread.currentThread();
            StackTraceElement[] stackTrace = thread.getStackTrace();
            // Index 3 is the public SDK method that called this check.
            String methodName = stackTrace.length > 3 ? stackTrace[3].getMethodName() : null;
            Log.e("SFSDK", TextUtils.isEmpty(methodName)
                    ? "This function must be called on the UI thread."
                    : String.format("The %s function must be called on the UI thread.", methodName));
            Map params = new HashMap();
            params.put("caller_method_name", methodName);
            params.put("caller_thread_name", thread.getName());
            AnalyticsManager.getInstance().trackEvent("sdk_thread_error", params, null);
        }
    }

    /**
     * Returns at once while init is running or already done with an init config, so the domain
     * runnable and its callback can both call it.
     */
    void initSdkWithConfig(Activity activity, ServerUrls urls) {
        if (initializing || (initialized && SdkSettings.getInstance().getInitConfig() != null)) {
            return;
        }
        initializing = true;
        if (Logger.debugEnabled) {
            Logger.info("SFSDK", "Sdk apiUrl:" + urls.getApiUrl());
            Logger.info("SFSDK", "Sdk customerUrl:" + urls.getCustomerUrl());
        }
        initAttribution(urls);
        initStoreService(activity);
        RemoteConfig config = SdkSettings.getInstance().getInitConfig();
        // With a cached init config, init succeeds right away and the requests only run when
        // connected; otherwise retryInit sends them after reconnection.
        if (config != null) {
            // A cached config lets init finish at once; the remote requests refresh it when online.
            SdkSettings.getInstance().setInitConfig(config);
            onInitSuccess(activity);
            if (NetworkMonitor.getInstance().isConnected()) {
                requestInitLog(activity);
                requestInitConfig(activity);
            }
        } else {
            // Without a cached config, init waits for the init-log result; the config request does
            // not decide success or failure.
            requestInitLog(activity);
            requestInitConfig(activity);
        }
    }

    /**
     * Gives the review manager the init activity and the application context.
     */
    private void initStoreService(Activity activity) {
        getReviewManager().bindActivity(activity);
        getReviewManager().bindContext(appContext);
    }

    /**
     * Success shows the email code dialog; errors 1018, 1019 and 1020 show a message dialog, and
     * other errors only dismiss the loading dialog.
     */
    private void requestDeleteAccount(final Activity activity) {
        final LoadingDialog loadingDialog = LoadingDialogHelper.showLoading(activity, true);
        UserApi.deleteAccount(loginUser, new app.api.ResultCallback() {
            public void handleResult(DeleteResult result) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialogHelper.dismissLoading(loadingDialog);
                        EmailCodeDialog.show(activity);
                    }
                });
            }

            @Override
            public void onFailed(final int errorCode, String message) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialogHelper.dismissLoading(loadingDialog);
                        String text;
                        switch (errorCode) {
                            case 1018:
                                text = activity.getString(AppStrings.delete_failed_1018);
                                break;
                            case 1019:
                                text = activity.getString(AppStrings.delete_failed_1019);
                                break;
                            case 1020:
                                text = activity.getString(AppStrings.delete_failed_1020);
                                break;
                            default:
                                text = null;
                                break;
                        }
                        if (!TextUtils.isEmpty(text)) {
                            new MessageDialog(activity, text).showDialog(false, true);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((DeleteResult) result);
            }
        });
    }

    /**
     * Always notifies SdkHelper of the missing network; the dialog is shown only when network tips
     * are enabled, and its confirm opens network settings.
     */
    private void showNetworkSettingsDialog(Activity activity) {
        SdkHelper.onNoNetwork();
        if (SdkSettings.getInstance().getSdkConfig().isNetworkTipsEnabled()) {
            MessageDialog dialog = new MessageDialog(activity, activity.getString(AppStrings.network_unavailable));
            dialog.setCallback(new MessageDialog.MessageCallback() {
                @Override
                public void onConfirm() {
                    AppInfo.openNetworkSettings(appContext);
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.showDialog(false, true);
        }
    }

    /**
     * Sends the cached conversion data to every registered listener on the calling thread.
     */
    private void notifyConversionListeners() {
        Iterator iterator = conversionDataListeners.iterator();
        while (iterator.hasNext()) {
            ((ConversionDataListener) iterator.next()).onConversionData(conversionData);
        }
    }

    /**
     * The init-log request decides init success when no cached config finished init; after init
     * has succeeded its failure only clears initializing.
     */
    private void requestInitLog(final Activity activity) {
        try {
            UserApi.requestInitLog(new app.api.ResultCallback() {
                @Override
                public void onFailed(final int errorCode, final String message) {
                    // Clearing initializing lets a later init or login call start again.
                    initializing = false;
                    if (!initialized) {
                        Logger.error("SFSDK", "Sdk init failed. code:" + errorCode + "; message:" + message);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleInitFailure(errorCode, message);
                                // A login queued during init is reported as failed with the init
                                // error code and message.
                                if (loginAfterInit) {
                                    loginAfterInit = false;
                                    if (userListener != null) {
                                        userListener.onLoginFailed(errorCode, message);
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(Object ignored) {
                    // Marks the log as sent so retryInit does not resend it.
                    initLogSent = true;
                    AnalyticsManager.getInstance().trackEvent("sdk_init_log", new HashMap(), null);
                    Logger.info("SFSDK", "Sdk init log has been requested successfully.");
                    if (!initialized) {
                        onInitSuccess(activity);
                    }
                }
            });
        } catch (Exception e) {
            initializing = false;
            if (!initialized) {
                Logger.error("SFSDK", "Sdk init failed with exception:" + e.getMessage());
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = appContext.getString(AppStrings.init_failed);
                        handleInitFailure(-1, message + ": " + e.getMessage());
                    }
                });
            }
        }
    }

    /**
     * Stores the remote config in settings and in the saved copy, restarts attribution with the
     * current API config and checks for an update on the UI thread.
     */
    private void requestInitConfig(final Activity activity) {
        UserApi.requestInitConfig(new app.api.ResultCallback() {
            public void handleConfig(RemoteConfig config) {
                configRequested = true;
                Logger.info("SFSDK", "Sdk init config has been requested successfully.");
                AnalyticsManager.getInstance().trackEvent("sdk_init_config", new HashMap(), null);
                SdkSettings.getInstance().setInitConfig(config);
                SdkHelper.saveInitConfig(config);
                initAttribution(SdkSettings.getInstance().getApiConfig());
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkHelper.checkUpdate(activity);
                    }
                });
            }

            // A failure is only logged; configRequested stays false so retryInit can resend the
            // request.
            @Override
            public void onFailed(int errorCode, String message) {
                Logger.error("SFSDK", "Sdk init config has been requested failed. code:" + errorCode + "; message:" + message);
            }

            @Override
            public void onSuccess(Object result) {
                handleConfig((RemoteConfig) result);
            }
        });
    }

    /**
     * Runs only after init succeeded with one of the two requests unfinished; without a live
     * activity it tries again every 500 ms until one appears.
     */
    private void retryInit() {
        if (!initialized || (initLogSent && configRequested)) {
            return;
        }

        Activity activity = getCurrentActivity();
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            if (!initLogSent) {
                requestInitLog(activity);
            }
            if (!configRequested) {
                requestInitConfig(activity);
            }
            return;
        }

        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                retryInit();
            }
        }, 500L, TimeUnit.MILLISECONDS);
    }

    /**
     * Clears both caches first, then hands the server list to the payment manager;
     * localeCurrencies is not refilled here and failures are ignored.
     */
    private void refreshLocaleCurrency() {
        if (localeCurrencies != null) {
            localeCurrencies.clear();
            PaymentManager.getInstance().clearLocaleCurrencies();
        }

        OrderApi.getLocaleCurrencies(new app.api.ResultCallback() {
            public void handleList(List list) {
                PaymentManager.getInstance().updateLocaleCurrencies(list);
            }

            @Override
            public void onFailed(int errorCode, String message) {
            }

            @Override
            public void onSuccess(Object result) {
                handleList((List) result);
            }
        });
    }

    /**
     * Skips when memory info is missing or low, or within 30 seconds of the last check; with a
     * last check at 100000 ms, a start at 125000 is skipped and one at 140000 schedules a check.
     */
    private void checkLowMemoryPurchase(final Activity activity) {
        ActivityManager.MemoryInfo memInfo = AppInfo.getMemoryInfo(activity.getApplication());
        if (memInfo == null || memInfo.lowMemory) {
            return;
        }

        if (SystemClock.elapsedRealtime() - lastPurchaseCheckTime <= 30000L) {
            return;
        }

        // The check runs 10 seconds later on the main thread; only then does lastPurchaseCheckTime
        // advance.
        ThreadUtils.postDelayedOnMain(new Runnable() {
            @Override
            public void run() {
                checkPendingPurchases(activity);
            }
        }, 10000L);
    }

    /**
     * Called by submit for data type 4.
     */
    private void notifyExitGame() {
        if (userListener != null) {
            userListener.onExitGame();
        }
    }

    /**
     * The flags are set on the calling thread, which may be a worker; the listener calls, plugin
     * setup and queued login run on the UI thread.
     */
    private void onInitSuccess(final Activity activity) {
        initialized = true;
        initializing = false;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.info("SFSDK", "Sdk init successful.");
                AnalyticsManager.getInstance().notifyTick();
                AnalyticsManager.getInstance().notifyInitSuccess();
                PluginManager.getInstance().initLogin(appContext);
                PluginManager.getInstance().initPayment(appContext);
                if (userListener != null) {
                    userListener.onInitSuccess();
                }

                if (loginAfterInit) {
                    loginAfterInit = false;
                    // The game's onInitSuccess has already run when the queued login is replayed
                    // with the saved autoLogin value.
                    login(activity, loginPending);
                }

                SdkHelper.checkPrivacyAgreement(activity);

                try {
                    if (NetworkMonitor.getInstance().isConnected()) {
                        uploadPendingLoginRecords();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The map is cleared first; for duplicate types the later account replaces the earlier one.
     */
    private void cacheBoundAccounts(List accounts) {
        boundAccounts.clear();
        if (accounts == null || accounts.isEmpty()) {
            return;
        }
        Iterator iterator = accounts.iterator();
        while (iterator.hasNext()) {
            BoundAccount account = (BoundAccount) iterator.next();
            boundAccounts.put(account.getType(), account);
        }
    }

    /**
     * Called by DomainConfigCallback and requestInitLog; the game receives the code with the
     * message mapped through ErrorMessages.
     */
    public void handleInitFailure(int code, String message) {
        AnalyticsManager.getInstance().notifyInitFailed(code, message);
        String result = ErrorMessages.getErrorMessage(code, message);
        if (userListener != null) {
            userListener.onInitFailed(code, result);
        }
    }

    /**
     * Shared by logout and deletion: drops session fields and network-wait flags, resets
     * attribution and login time, and clears the stored and session login.
     */
    private void clearSessionState() {
        gameData = null;
        pendingUser = null;
        loginUser = null;
        reloginOnNetwork = false;
        refreshOnNetwork = false;
        loginWaitingForNetwork = false;
        AttributionTracker.reset();
        SdkSettings.getInstance().setLoginTime(0L);
        UserStore.clearLoginUser();
        app.session.LoginManager.getInstance().signOut();
    }

    /**
     * Only fills what is missing: a domain config when the API URLs are absent or invalid, and the
     * init config when settings have none; existing values are kept.
     */
    public void refreshSdkConfig() {
        ServerUrls urls = SdkSettings.getInstance().getApiConfig();
        if (urls == null || !urls.isValid()) {
            DomainConfig config = SdkHelper.fetchDomainConfig();
            if (config != null) {
                Logger.info("SFSDK", "Sdk domain config has been read successfully.");
                SdkSettings.getInstance().setDomainConfig(config);
            }
        }

        if (SdkSettings.getInstance().getInitConfig() == null) {
            RemoteConfig config = SdkHelper.loadInitConfig();
            if (config != null) {
                Logger.info("SFSDK", "Sdk init config has been read successfully.");
                SdkSettings.getInstance().setInitConfig(config);
            }
        }
    }
}
