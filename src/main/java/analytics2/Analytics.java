/*
 * Declares what an analytics plugin must provide: readiness and user/debug settings, hooks for SDK
 * init, login, token refresh, account linking, registration, logout and deletion, and trackers for
 * game, purchase and error events. BaseAnalytics implements every method here by building one
 * field map per event, and addCommonParams lets callers stamp the shared fields onto a map of
 * their own.
 */
package analytics2;

import entity.User;
import app.tracking.PlayerScore;
import app.tracking.PurchaseInfo;
import app.tracking.RoleInfo;

import app.store.BasePurchase;
import app.store.BillingFailure;
import model.DeleteResult;

import java.util.Map;

import api.EventCallback;
import plugin.PluginComponent;

public interface Analytics extends PluginComponent {

    boolean isInitialized();

    void executeTasks();

    void setUserId(String userId);

    void setDebugMode(boolean debugMode);

    /**
     * eventName selects the variant: in BaseAnalytics, "sdk_refresh_token" starts login timing,
     * and only "sdk_refresh_token_failed" records httpCode and httpMessage.
     */
    void onRefreshToken(String eventName, User user, int httpCode, String httpMessage);

    void onLogout();

    void onLoginBegin(int accountType);

    void onLoginFailed(int accountType, int httpCode, String httpMessage);

    void onLoginSuccess(User user, boolean resumeFromBackground);

    void onAccountDeleted(DeleteResult deleteResult);

    void onAuthorizationFailed(int accountType, int httpCode, String httpMessage, Map extra);

    void onInitStart();

    void onInitSuccess();

    void onInitFailed(int httpCode, String httpMessage);

    void onLinkBegin(int accountType, User user);

    void onLinkSuccess(int accountType, User user);

    void onLinkFailed(int accountType, int httpCode, String httpMessage);

    void onRegister(User user);

    void trackGameServerError(String message, String domain, String result);

    void trackParseError(String url, String httpBody, String message);

    void trackRoleEvent(final String eventName, RoleInfo roleInfo);

    void trackPlayerScore(PlayerScore playerScore, int scorePostedToday);

    void trackPurchase(String eventName, PurchaseInfo purchaseInfo, BillingFailure failure);

    void trackPreRegistration(BasePurchase purchase);

    void trackTutorialCompletion(String tutorialId, String content);

    void trackGameReview(float score, String content);

    void trackEmailVerify(String email, String verifyType);

    void trackInternalError(String msg);

    /**
     * params is filled in place, not copied; BaseAnalytics.trackEvent passes a null callback here.
     */
    void addCommonParams(String eventName, Map params, EventCallback callback);
}
