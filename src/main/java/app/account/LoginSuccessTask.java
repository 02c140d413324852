/*
 * Finishes a successful platform login on the UI thread. It dismisses the dialog, saves a debug
 * visitor's generated uid as the temp uid, reports success to GameSdk, then calls the caller's
 * callback if there is one.
 */
package app.account;

import app.GameSdk;
import app.api.ResultCallback;
import app.device.DeviceInfo;
import entity.User;

class LoginSuccessTask implements Runnable {

    final LoginResultCallback owner;
    final User record;

    LoginSuccessTask(LoginResultCallback owner, User record) {
        this.owner = owner;
        this.record = record;
    }

    public void run() {
        LoadingDialogHelper.dismissLoading(owner.loadingDialog);
        if (owner.isVisitor) {
            DeviceInfo.setTempUid(owner.details.getId());
        }

        GameSdk.getInstance().onLoginSuccessDefault(record);
        ResultCallback callback = owner.callback;
        if (callback != null) {
            callback.onSuccess(record);
        }
    }
}
