/*
 * The abstract API a game uses to reach the SDK: init and login, account linking, switching and
 * deletion, payments and order queries, event and revenue tracking, feedback, sharing, and
 * fallback addresses for game servers. Results mostly come back asynchronously through a listener
 * or callback argument; the remaining methods return a value directly. In the example game, init
 * gets an SdkListener, and login is called only from onInitSuccess. Several operations come in
 * overloads that add a callback, a category or extra parameters. Listeners for authentication,
 * conversion data and network state are registered with add methods and dropped with matching
 * remove methods.
 */
package api;

import android.app.Activity;

import app.tracking.AdRevenueEvent;
import app.tracking.PurchaseInfo;
import app.tracking.RoleInfo;
import entity.AppsFlyerData;
import entity.FirebaseData;
import entity.InitParams;
import entity.ShareContent;
import entity.ThinkingDataInfo;

import java.util.List;
import java.util.Map;

/**
 * The public surface of the SDK that the game calls; app.GameSdk implements it.
 */
public abstract class BaseSdk {

    public abstract void setDebugMode(boolean enabled);

    public abstract void setTestMode(boolean enabled);

    /**
     * This overload delivers the refund result to the callback. The overload without a callback
     * below has no return value.
     */
    public abstract void checkRefund(Activity activity, ResultCallback callback);

    public abstract void checkSensitiveWords(String text, RequestListener listener);

    public abstract void enableClientDeliveryNotification();

    public abstract void queryCompleteOrders(ResultCallback callback);

    public abstract void queryRefundOrders(ResultCallback callback);

    public abstract void checkPendingPurchases(Activity activity);

    public abstract void checkRefund(Activity activity);

    public abstract void community(String platform, EventCallback callback);

    public abstract void completeTutorial(String tutorialId, String userId);

    public abstract void deleteAccount(Activity activity);

    public abstract void destroy();

    public abstract String getAdvertisingId();

    public abstract AppsFlyerData getAppsFlyerData();

    public abstract String getDeviceID();

    public abstract FirebaseData getFirebaseData();

    public abstract FirebaseService getFirebaseService();

    /**
     * This group hands back an alternative domain or a list of IP addresses after a connection to
     * a game server has failed. The kind of failure chooses the method: an unknown host, an SSL
     * error or any other error.
     */
    public abstract String getGameServerDomainWhenOtherError(String domain);

    /**
     * The list is raw, so callers cast its elements themselves.
     */
    public abstract List getGameServerIpWhenSSLError(String host);

    public abstract List getGameServerIpWhenUnknownHost(String host);

    public abstract GameService getGameService(Activity activity);

    public abstract String getGameStaticDomainWhenError(String host);

    public abstract String getPlatformName();

    public abstract String getSdkVersion();

    public abstract TDService getTDService();

    public abstract ThinkingDataInfo getThinkingData();

    public abstract UIService getUIService();

    /**
     * This init has no InitParams. The overload below accepts them. Both report to the same
     * SdkListener callbacks.
     */
    public abstract void init(Activity activity, SdkListener listener);

    public abstract void init(Activity activity, InitParams params, SdkListener listener);

    public abstract boolean isNetworkAvailable();

    public abstract void launchGameCustomReview(float satisfaction, String suggestion, ResultCallback callback);

    public abstract void launchInAppReview(Activity activity, ResultCallback callback);

    public abstract void linkAccount(Activity activity, int type);

    public abstract void login(Activity activity);

    /**
     * The autoLogin flag is passed through to the implementation. The single-argument login does
     * not take it.
     */
    public abstract void login(Activity activity, boolean autoLogin);

    public abstract void loginAccount(Activity activity, int type);

    public abstract void logout(Activity activity);

    /**
     * The boolean result is the only outcome of this call; it has no listener.
     */
    public abstract boolean notifyServerDeliverySuccess(PurchaseInfo purchaseInfo);

    public abstract void openBrowser(String url);

    public abstract void pay(Activity activity, PurchaseInfo purchaseInfo);

    public abstract void preRegistration(Activity activity, RequestListener listener);

    public abstract void queryProfile(Activity activity, RequestListener listener);

    public abstract void refreshUser(RequestListener listener);

    public abstract void removeAuthenticationStatusListener(AuthenticationStatusListener listener);

    public abstract void removeConversionDataListener(ConversionDataListener listener);

    public abstract void removeNetworkStateListener(NetworkStateListener listener);

    public abstract void requestConversionData(RequestListener listener);

    public abstract void requestLatestFeedbackReply(RequestListener listener);

    public abstract void requestServerTime(RequestListener listener);

    public abstract void service(Activity activity);

    public abstract void setConversionDataListener(ConversionDataListener listener);

    public abstract void setDeepLinkListener(ResultCallback callback);

    public abstract void setFirebaseMessagingListener(FirebaseMessagingListener listener);

    public abstract void setLocaleCurrencyListener(LocaleCurrencyListener listener);

    public abstract void shareNative(Activity activity, ShareContent shareInfo, EventCallback callback);

    public abstract void submit(Activity activity, RoleInfo roleInfo);

    public abstract void submit(Activity activity, RoleInfo roleInfo, EventCallback callback);

    public abstract void submitFeedback(int category, float score, String description, RequestListener listener);

    public abstract void switchAccount(Activity activity, int type);

    public abstract void switchLanguage(Activity activity, String language, String country);

    /**
     * networks is varargs, so a call that names no networks passes an empty array, not null.
     */
    public abstract void trackAdRevenue(AdRevenueEvent event, String... networks);

    /**
     * These four overloads differ only in the optional category and EventCallback arguments.
     * params is a raw Map.
     */
    public abstract void trackEvent(String eventName, String category, Map params);

    public abstract void trackEvent(String eventName, Map params);

    public abstract void trackEvent(String eventName, Map params, EventCallback callback);

    public abstract void trackEvent(String eventName, String category, Map params, EventCallback callback);

    public abstract void translate(String text, String targetLanguage, RequestListener listener);

    /**
     * Pairs with removeAuthenticationStatusListener, which takes the listener to remove.
     */
    public abstract void addAuthenticationStatusListener(AuthenticationStatusListener listener);

    public abstract void addConversionDataListener(ConversionDataListener listener);

    public abstract void addNetworkStateListener(NetworkStateListener listener);
}
