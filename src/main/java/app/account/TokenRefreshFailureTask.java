/*
 * Handles a failed token refresh on the UI thread. After dismissing the dialog and logging
 * analytics, it chooses between re-login, logout and queueing a login record, based on the error
 * code and the account type.
 */
package app.account;

import analytics2.AnalyticsManager;

import app.GameSdk;
import app.device.DeviceInfo;

class TokenRefreshFailureTask implements Runnable {

    final TokenRefreshCallback owner;
    final int errorCode;
    final String message;

    TokenRefreshFailureTask(TokenRefreshCallback owner, int errorCode, String message) {
        this.owner = owner;
        this.errorCode = errorCode;
        this.message = message;
    }

    public void run() {

        LoadingDialogHelper.dismissLoading(owner.loadingDialog);
        AnalyticsManager.getInstance().notifyRefreshTokenWithParams("sdk_refresh_token_failed", owner.record, errorCode, message);

        // A positive retryable code clears the stored user and logs in again: type 1 as a visitor,
        // type 8 through PlayGames, and any other type logs out. Codes 1003 and 1023 log out
        // directly.
        if (errorCode > 0) {
            int accountType = owner.record.getAccountType();
            if (LoginManager.shouldRetry(errorCode)) {

                UserStore.clearLoginUser();
                if (accountType == 1) {

                    LoginManager.visitorLogin(owner.activity, DeviceInfo.getTempUid(), owner.showLoading);
                    return;

                } else {
                    if (accountType == 8) {

                        LoginManager.startPlayGamesLogin(owner.activity, owner.showLoading);
                        return;
                    }

                    GameSdk.getInstance().handleLogout(owner.activity);
                    return;
                }
            }

            GameSdk.getInstance().handleLogout(owner.activity);

        } else {

            // Zero or negative codes do not log out the user already reported as logged in. They
            // only queue a login record for the uid.
            UserStore.addLoginRecord(owner.record.getUid());
        }
    }
}
