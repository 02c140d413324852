package api;

import app.tracking.PurchaseInfo;
import entity.User;

/**
 * The game's listener for init, login, link, logout, deletion, exit and payment results.
 */
public interface SdkListener {

    void onInitSuccess();

    void onInitFailed(int code, String message);

    void onLoginSuccess(User user);

    void onLoginSuccessWaitForNetwork(User user);

    void onLoginFailed(int code, String message);

    void onLinkSuccess(User user);

    void onLinkFailed(int code, String message);

    void onLogout();

    void onDeleted();

    void onExitGame();

    void onPaymentSuccess(PurchaseInfo purchaseInfo);

    void onPaymentFailed(int code, String message);
}
