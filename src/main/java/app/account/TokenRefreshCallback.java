/*
 * Receives the server's answer to a refresh started by LoginManager.refreshToken. On success it
 * dismisses the dialog, logs analytics and caches the refreshed user on the UI thread. On failure,
 * TokenRefreshFailureTask takes over and reads this object's fields.
 */
package app.account;

import android.app.Activity;

import analytics2.AnalyticsManager;

import app.GameSdk;
import app.api.ResultCallback;
import app.thread.ThreadUtils;
import entity.User;

import dialog.LoadingDialog;

import log.Logger;

class TokenRefreshCallback implements ResultCallback<User> {

    final LoadingDialog loadingDialog;
    final User record;
    /**
     * Kept so that any re-login after a failure uses the same loading-dialog choice as the caller.
     */
    final boolean showLoading;
    final Activity activity;

    TokenRefreshCallback(LoadingDialog loadingDialog, User record, Activity activity, boolean showLoading) {
        this.loadingDialog = loadingDialog;
        this.record = record;
        this.activity = activity;
        this.showLoading = showLoading;
    }

    public void onTokenRefreshed(final User refreshed) {
        Logger.info("SFSDK", "Token refresh success. The current login uid:" + refreshed.getUid());
        ThreadUtils.runOnUiThread(new Runnable() {


            public void run() {

                LoadingDialogHelper.dismissLoading(loadingDialog);
                // Analytics gets the record from before the refresh, while GameSdk caches the
                // refreshed user.
                AnalyticsManager.getInstance().notifyRefreshToken("sdk_refresh_token_success", record);
                GameSdk.getInstance().cacheUser(refreshed);
            }
        });
    }

    @Override
    public void onFailed(int code, String message) {
        Logger.error("SFSDK", "Token refresh failed. code:" + code + "; message:" + message);
        ThreadUtils.runOnUiThread(new TokenRefreshFailureTask(this, code, message));
    }

    @Override
    public void onSuccess(User refreshed) {
        onTokenRefreshed(refreshed);
    }
}
