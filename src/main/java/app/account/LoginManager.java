/*
 * Runs SDK login, token refresh and account linking for an Activity. The entry points choose
 * between refreshing a stored, unexpired token and a fresh platform login. Platform details from
 * the session login manager go to loginWithUser or linkAccount, which call UserApi with callbacks
 * that dismiss the loading dialog and report to GameSdk on the UI thread. When a network check
 * finds no connection, the failure is reported with code -3 and GameSdk is marked to retry once
 * the network returns. State shared through UserStore (the stored user, its login time and queued
 * login records) decides whether a token still counts as valid.
 */
package app.account;

import android.app.Activity;
import android.text.TextUtils;

import analytics2.AnalyticsManager;

import app.GameSdk;
import app.NetworkMonitor;
import app.api.ResultCallback;
import app.api2.LogApi;
import app.api2.UserApi;
import app.device.DeviceInfo;
import app.res.AppStrings;
import app.settings.SdkSettings;
import model.ProfileInfo;
import app.store.TimedRecord;
import app.thread.ThreadUtils;
import entity.User;

import callback.LoginCallback;

import dialog.LoadingDialog;

import log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import types.LoginTypes;

import java.util.List;

public class LoginManager {

    /**
     * Called from the listener in startLinkAccount, and passes its arguments unchanged to
     * linkAccount.
     */
    static void performLink(Activity activity, ProfileInfo details, User user, boolean showLoading, ResultCallback resultCallback) {

        linkAccount(activity, details, user, showLoading, resultCallback);
    }

    /**
     * Makes the private retry rule available to TokenRefreshFailureTask in the same package.
     */
    static boolean shouldRetry(int code) {

        return isRetryableError(code);
    }

    /**
     * PlayGames login.
     */
    static void startPlayGamesLogin(Activity activity, boolean showLoading) {

        // Gives TokenRefreshFailureTask, after a failed refresh, access to the private PlayGames
        // path, network check included.
        playGamesLogin(activity, showLoading);
    }

    /**
     * Bind account.
     *
     * @param activity
     * @param type           The type of account to bind
     * @param showLoading    Whether a loading dialog is shown
     * @param resultCallback Link results
     */
    public static void startLinkAccount(final Activity activity, final int type, final boolean showLoading, final ResultCallback resultCallback) {

        // The current user is read before the platform login starts, so analytics and the later
        // bind request both use the user who was current at the start.
        final User record = GameSdk.getInstance().getCurrentUser();
        AnalyticsManager.getInstance().notifyLinkBegin(type, record);

        LoginCallback loginCallback = LoginCallback.get(activity);
        // onSuccess casts to ProfileInfo, so the listener must deliver that type.
        app.session.LoginManager.getInstance().startLogin(loginCallback, type, new ResultCallback() {
            public void onDetailsReceived(ProfileInfo details) {
                performLink(activity, details, record, showLoading, resultCallback);
            }

            @Override
            public void onFailed(final int code, final String message) {
                Logger.error("SFSDK", LoginTypes.nameOf(type) + " linked failed. code:" + code + "; message:" + message);
                // The platform login failed before any bind request, so no loading dialog exists
                // yet. The failure goes to GameSdk first, then to the caller, on the UI thread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameSdk.getInstance().reportLinkFailure(type, code, message);
                        if (resultCallback != null) {
                            resultCallback.onFailed(code, message);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Object o) {
                onDetailsReceived((ProfileInfo) o);
            }
        });
    }

    public static void refreshToken(final Activity activity, final User record, boolean showLoading) {

        AnalyticsManager.getInstance().notifyRefreshToken("sdk_refresh_token", record);
        long loginTime = UserStore.getLoginTime();
        long currentTime = SdkSettings.getInstance().getServerTimeSync().currentTime();
        // Turns the stored lifetime into the time remaining. For example, expiredTime 2592000 with
        // a login 3600000 ms ago leaves 2592000 - 3600 = 2588400 seconds.
        long elapsed = currentTime - loginTime;
        long elapsedSeconds = elapsed / 1000L;
        record.setExpiredTime(record.getExpiredTime() - elapsedSeconds);

        // The stored user is reported as logged in at once, before the network check and before
        // the server answers. A successful refresh only updates the cached user afterwards.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameSdk.getInstance().handleLoginSuccess(record, false);
            }
        });

        if (!NetworkMonitor.getInstance().isConnected()) {
            Logger.error("SFSDK", "Token refresh failed. The current network is unavailable!");
            String desc = activity.getString(AppStrings.networkUnavailable);

            // When offline, the uid is queued as a login record, GameSdk is marked to refresh once
            // connected, and analytics gets code -3 with the localized message.
            UserStore.addLoginRecord(record.getUid());
            GameSdk.getInstance().markRefreshOnNetwork();
            AnalyticsManager.getInstance().notifyRefreshTokenWithParams("sdk_refresh_token_failed", record, -3, desc);

        } else {
            Logger.info("SFSDK", "Token refresh start...");

            // The dialog is null unless showLoading is set and the context is an Activity. The
            // callback takes it anyway, because dismissLoading skips null.
            LoadingDialog loadingDialog = LoadingDialogHelper.showLoading(activity, showLoading);
            TokenRefreshCallback callback = new TokenRefreshCallback(loadingDialog, record, activity, showLoading);
            UserApi.refreshToken(record, callback);
        }
    }

    private static boolean isRetryableError(int code) {

        // Every code except 1003 and 1023 counts as retryable. In TokenRefreshFailureTask those
        // two codes skip re-login and go straight to logout.
        return code != 1003 && code != 1023;
    }

    private static void linkAccount(final Activity activity, ProfileInfo details, User record, boolean showLoading, final ResultCallback callback) {

        final LoadingDialog dialog = LoadingDialogHelper.showLoading(activity, showLoading);
        // The channel type is read once, so success and failure both report against the same type.
        final int type = details.getChannelType();

        UserApi.bindPlatform(details, record, new ResultCallback<User>() {
            @Override
            public void onSuccess(final User linkResult) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The dialog is dismissed first, then GameSdk learns of the link, then the
                        // caller's callback runs, all on the UI thread.
                        LoadingDialogHelper.dismissLoading(dialog);
                        GameSdk.getInstance().onLinkSuccess(type, linkResult);
                        if (callback != null) {
                            callback.onSuccess(linkResult);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {

                Logger.error("SFSDK", LoginTypes.nameOf(type) + " link failed. code:" + code + "; message:" + message);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        LoadingDialogHelper.dismissLoading(dialog);
                        GameSdk.getInstance().reportLinkFailure(type, code, message);
                        if (callback != null) {
                            callback.onFailed(code, message);
                        }
                    }
                });
            }
        });

    }

    /**
     * Logs in with the given platform details; a visitor in debug mode gets a newly generated uid.
     */
    public static void loginWithUser(final Activity activity, final ProfileInfo details, boolean isVisitor, boolean showLoading, final ResultCallback callback) {

        LoadingDialog dialog = LoadingDialogHelper.showLoading(activity, showLoading);
        int status = details.getChannelType();
        // Only a status-1 visitor in debug mode gets a random uid. The flag is then passed on as the
        // visitor flag.
        boolean debugVisitor = isVisitor && status == 1 && SdkSettings.getInstance().isDebugMode();
        if (debugVisitor) {

            // The generated id replaces the platform id before the request. Because debugVisitor
            // is also passed on, LoginSuccessTask later saves this id as the device's temp uid.
            String uid = DeviceInfo.generateRandomId();
            details.setId(uid);
            Logger.info("SFSDK", "Visitor login uid:" + details.getId());
        }
        // The channel type goes in as the callback's type, which its error log and failure report
        // use.
        LoginResultCallback loginResultCallback = new LoginResultCallback(dialog, debugVisitor, details, callback, status, activity);
        UserApi.loginPlatform(details, loginResultCallback);
    }

    /**
     * Visitor login.
     */
    public static void visitorLogin(final Activity activity, String uid, boolean showLoading) {

        if (!NetworkMonitor.getInstance().isConnected()) {

            Logger.error("SFSDK", "Visitor login failed. The current network is unavailable!");
            String desc = activity.getString(AppStrings.networkUnavailable);
            // Offline visitor login reports type 1 with code -3 and marks GameSdk to log in again
            // when the network returns. It shows no dialog and makes no request.
            GameSdk.getInstance().markReloginOnNetwork();
            GameSdk.getInstance().handleLoginFailure(1, -3, desc);
            return;
        }

        ProfileInfo details = new ProfileInfo();
        details.setId(uid);
        // Channel 1 marks the visitor. isVisitor is passed as false, so even in debug mode the
        // given uid is kept and the temp uid is not rewritten.
        details.setChannelType(1);
        AnalyticsManager.getInstance().notifyLoginBegin(details.getChannelType());
        loginWithUser(activity, details, false, showLoading, null);
    }

    public static void autoLogin(Activity activity, boolean showLoading) {

        User user = UserStore.getLoginUser();
        // A stored user whose token is still valid gets a token refresh; otherwise login falls
        // back to PlayGames, type 8.
        if (isTokenValid(user)) {
            Logger.info("SFSDK", "Start login. The last login uid:" + user.getUid());
            refreshToken(activity, user, showLoading);
        } else {
            Logger.info("SFSDK", "Start PlayGames login.");
            playGamesLogin(activity, showLoading);
        }
    }

    public static void uploadLoginRecords(final List records) {
        long now = System.currentTimeMillis();
        JSONArray array = new JSONArray();

        for (Object obj : records) {
            // Each element must be a TimedRecord. A JSONException drops only that record, and the
            // rest are still uploaded.
            TimedRecord record = (TimedRecord) obj;

            try {
                JSONObject object = new JSONObject();
                object.putOpt("uid", record.getLabel());
                // A negative value from timeSince is clamped to 0.
                long duration = Math.max(0L, record.timeSince(now));
                object.putOpt("duration", duration);
                object.putOpt("eventname", "loginlog");
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        LogApi.uploadLog(array, new ResultCallback<Void>() {
            public void onSuccess(Void t) {
                Logger.info("SFSDK", "Upload login record successfully.[" + records.size() + " records]");
            }

            public void onFailed(int code, String message) {
                Logger.error("SFSDK", "Upload login record failed. code:" + code + "; message:" + message);
                // On failure the whole input list is written back through saveLoginRecords, which
                // appends it to whatever is already stored.
                UserStore.saveLoginRecords(records);
            }
        });
    }

    /**
     * True if the record is a new account. Otherwise true only if registration was under 600000 ms (ten
     * minutes) ago, both times are positive, and the uid is not in the registered list. A null
     * list counts as not registered.
     */
    public static boolean isNewUser(User record) {
        if (record.isNewAccount()) {
            return true;
        } else {
            long registerTime = record.getRegisterTime();
            long now = SdkSettings.getInstance().getServerTimeSync().currentTime();
            long delta = now - registerTime;
            // For example, registration 300000 ms before now gives delta 300000, which lies inside
            // the window. A registerTime later than now makes delta negative and returns false.
            if (registerTime > 0L && now > 0L && delta >= 0L && delta < 600000L) {
                List registeredAccounts = UserStore.getRegisteredAccounts();
                return registeredAccounts == null || !registeredAccounts.contains(record.getUid());
            } else {
                return false;
            }
        }
    }

    public static void loginWithType(final Activity activity, final int type, final boolean showLoading, final ResultCallback callback) {
        AnalyticsManager.getInstance().notifyLoginBegin(type);

        LoginCallback loginCallback = LoginCallback.get(activity);
        app.session.LoginManager.getInstance().startLoginChecked(loginCallback, type, new ResultCallback() {
            public void onDetailsReceived(ProfileInfo details) {
                // An existing current user makes loginWithUser treat this login as a visitor
                // login. That only changes anything when the details' channel type is 1 and debug
                // mode is on.
                boolean hasCurrentUser = GameSdk.getInstance().getCurrentUser() != null;
                loginWithUser(activity, details, hasCurrentUser, showLoading, callback);
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.error("SFSDK", LoginTypes.nameOf(type) + " login failed. code:" + code + "; message:" + message);
                // Unlike the link failure in startLinkAccount, this failure is reported directly,
                // without switching to the UI thread.
                GameSdk.getInstance().handleLoginFailure(type, code, message);
                if (callback != null) {
                    callback.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object o) {
                onDetailsReceived((ProfileInfo) o);
            }
        });
    }

    private static void playGamesLogin(Activity activity, boolean showLoading) {
        if (!NetworkMonitor.getInstance().isConnected()) {
            Logger.error("SFSDK", "PlayGames login failed. The current network is unavailable!");
            String desc = activity.getString(AppStrings.networkUnavailable);

            GameSdk.getInstance().markReloginOnNetwork();
            // Offline PlayGames attempts are reported as type 8 with code -3, and no request is
            // made.
            GameSdk.getInstance().handleLoginFailure(8, -3, desc);
        } else {
            loginWithType(activity, 8, showLoading, null);
        }
    }

    public static boolean isTokenValid(User user) {
        if (user != null && !TextUtils.isEmpty(user.getUid())) {
            if (!TextUtils.isEmpty(user.getToken())) {
                if (user.getExpiredTime() == 0L) {
                    // A missing lifetime defaults to 2592000 seconds (30 days), which is written
                    // back to the user object.
                    long expiredSeconds = 2592000;
                    user.setExpiredTime(expiredSeconds);
                }

                long loginTime = UserStore.getLoginTime();
                long now = SdkSettings.getInstance().getServerTimeSync().currentTime();
                long diff = now - loginTime;
                // A 60-second margin applies. With expiredTime 2592000 and a login 2591950000 ms
                // ago, elapsed is 2591950 s, which exceeds 2591940, so the token counts as
                // expired.
                long validSeconds = user.getExpiredTime() - 60L;
                long elapsedSeconds = diff / 1000L;
                return elapsedSeconds <= validSeconds;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static void silentLogin(Activity activity, boolean showLoading) {
        User user = UserStore.getLoginUser();
        if (isTokenValid(user)) {
            Logger.info("SFSDK", "Start silent login. The last login uid:" + user.getUid());
            refreshToken(activity, user, showLoading);
        } else {
            // Without a valid token this falls back to a visitor login with the device's temp uid,
            // where autoLogin would use PlayGames.
            String uid = DeviceInfo.getTempUid();
            Logger.info("SFSDK", "Start silent login. The visitor login uid:" + uid);
            visitorLogin(activity, uid, showLoading);
        }
    }
}
