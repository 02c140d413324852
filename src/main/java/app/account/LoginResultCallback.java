/*
 * Receives the result of a platform login request made by LoginManager.loginWithUser. It carries
 * the dialog, the debug-visitor flag, the details, the caller's callback and the channel type. On
 * success, LoginSuccessTask takes over on the UI thread and reads these fields. On failure, this
 * class reports and possibly logs out itself.
 */
package app.account;

import android.app.Activity;

import app.GameSdk;
import app.api.ResultCallback;
import model.ProfileInfo;
import app.thread.ThreadUtils;
import entity.User;

import dialog.LoadingDialog;

import log.Logger;

import types.LoginTypes;

class LoginResultCallback implements ResultCallback<User> {

    final LoadingDialog loadingDialog;
    final boolean isVisitor;
    final ProfileInfo details;
    final ResultCallback callback;
    final int type;
    final Activity activity;

    LoginResultCallback(LoadingDialog loadingDialog, boolean isVisitor, ProfileInfo details, ResultCallback callback, int type, Activity activity) {
        this.loadingDialog = loadingDialog;
        this.isVisitor = isVisitor;
        this.details = details;
        this.callback = callback;
        this.type = type;
        this.activity = activity;
    }

    public void onLoginSuccess(final User record) {
        // The task gets this callback as its owner so it can reach the dialog, the visitor flag,
        // the details and the caller's callback.
        ThreadUtils.runOnUiThread(new LoginSuccessTask(this, record));
    }

    @Override
    public void onFailed(final int code, final String message) {

        Logger.error("SFSDK", LoginTypes.nameOf(type) + " login failed. code:" + code + "; message:" + message);
        ThreadUtils.runOnUiThread(new Runnable() {


            public void run() {

                LoadingDialogHelper.dismissLoading(loadingDialog);
                GameSdk.getInstance().handleLoginFailure(type, code, message);
                // Only positive codes also log the user out. Zero and negative codes, such as the
                // -3 used elsewhere for no network, only report the failure, and the caller's
                // callback still runs last.
                if (code > 0) {

                    GameSdk.getInstance().logout(activity);
                }

                if (callback != null) {
                    callback.onFailed(code, message);
                }
            }
        });
    }

    @Override
    public void onSuccess(User record) {
        onLoginSuccess(record);
    }
}
