/*
 * Receives the role upload result started by GameSdk.submit, logs it with the submitted data type,
 * and posts SubmitSuccessRunnable or SubmitFailureRunnable to the UI thread, where the game's
 * optional EventCallback is called. The runnables read that callback through this object.
 */
package app;

import api.EventCallback;
import app.tracking.RoleInfo;
import log.Logger;
import app.api.ResultCallback;
import app.thread.ThreadUtils;

class SubmitCallback implements ResultCallback {
    final RoleInfo roleInfo;
    final GameSdk gameSdk;
    final EventCallback eventCallback;

    SubmitCallback(GameSdk gameSdk, RoleInfo roleInfo, EventCallback eventCallback) {
        this.gameSdk = gameSdk;
        this.roleInfo = roleInfo;
        this.eventCallback = eventCallback;
    }

    @Override
    public void onFailed(int code, String message) {
        Logger.error("SFSDK", "Failed to submit game data, message:" + message);
        ThreadUtils.runOnUiThread(new SubmitFailureRunnable(this, code, message));
    }

    @Override
    public void onSuccess(Object obj) {
        Logger.info("SFSDK", "Submit game data " + roleInfo.getDataType() + " successfully.");
        ThreadUtils.runOnUiThread(new SubmitSuccessRunnable(this));
    }
}
