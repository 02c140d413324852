/*
 * Wraps the account, init-log, remote-config and attribution endpoints in static asynchronous
 * methods that report through the caller's ResultCallback and forward transport failures
 * unchanged. The login, bind and refresh calls share parseUser, which turns a reply's "data"
 * object into a User stamped with an account type chosen by the caller. A User returned this way
 * supplies the uid, name, token and account type that the deletion, cancellation, binding and
 * refresh requests send back. The init-config and conversion calls build their replies from remote
 * data merged with local settings.
 */
package app.api2;

import android.app.Application;
import android.text.TextUtils;

import app.api.JsonCallback;
import app.api.ResultCallback;
import app.api.SignedRequest;
import app.device.ConfigReader;
import app.device.DeviceInfo;
import app.remoteconfig.RemoteConfig;
import app.sdk.SdkInitializer;
import app.settings.SdkSettings;
import model.ProfileInfo;
import model.DeleteResult;
import entity.ConversionData;
import entity.User;
import entity.BoundAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrappers over SignedRequest for the /user and /init endpoints. User carries the login:
 * uid, user name, token and account type.
 */
public class UserApi {

    /**
     * Package-visible entry point to parseUser, so other classes in app.api2 can parse a login
     * reply the same way.
     */
    static User parseUserResponse(int accountType, JSONObject response) throws JSONException {
        return parseUser(accountType, response);
    }

    /**
     * Returns null when "data" is absent, and every caller turns that into -2. uid, name and token
     * are required: getString throws JSONException if any is missing, while the other fields fall
     * back to "" or 0.
     */
    private static User parseUser(int accountType, JSONObject response) throws JSONException {
        JSONObject userObject = response.optJSONObject("data");
        if (userObject == null) {
            return null;
        }

        User record = new User();
        record.setUid(userObject.getString("uid"));
        record.setUserName(userObject.getString("name"));
        record.setLoginName(userObject.optString("loginName",""));
        record.setToken(userObject.getString("token"));
        record.setCountryCode(userObject.optString("countryCode"));
        record.setExpiredTime(userObject.optLong("expiredTime"));
        record.setRegisterTime(userObject.optLong("registerTime"));
        record.setNewAccount(userObject.optInt("newAccount"));
        // displayType defaults to the given account type, so a reply without it, parsed for type
        // 5, gives displayType 5.
        record.setDisplayType(userObject.optInt("displayType", accountType));
        record.setCostValue(userObject.optDouble("costValue", 0));
        // The account type is always the caller's account type, not a server value. Later requests send it
        // back as accountType.
        record.setAccountType(accountType);
        // The login time is the client's receipt time in milliseconds, not a server timestamp.
        record.setLoginTime(System.currentTimeMillis());

        return record;
    }

    /**
     * Posts the User's uid, name and account type but not its token, whereas cancelAccount sends
     * the token as sftoken. The reply's createTime and cancelTime become the DeleteResult start
     * and end, and either is 0 when absent.
     */
    public static void deleteAccount(User record, ResultCallback callback) {
        new SignedRequest.Builder("/user/ifcancel")
                .addParam("uid", record.getUid())
                .addParam("username", record.getUserName())
                .addParam("accountType", String.valueOf(record.getAccountType()))
                .build().post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {

                DeleteResult result = new DeleteResult();
                // getJSONObject throws JSONException when "data" is missing, so this method has no
                // -2 path.
                JSONObject data = response.getJSONObject("data");
                result.setStartTime(data.optLong("createTime"));
                result.setEndTime(data.optLong("cancelTime"));

                callback.onSuccess(result);
            }

            @Override
            public void onFailed(int code, String message) {

                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Adds the token, an email and a code to the fields sent by deleteAccount, plus the device id.
     * The reply is parsed exactly as in deleteAccount.
     */
    public static void cancelAccount(User record, String email, String code, ResultCallback callback) {
        new SignedRequest.Builder("/user/cancel")
                .addParam("uid", record.getUid())
                .addParam("username", record.getUserName())
                .addParam("sftoken", record.getToken())
                .addParam("accountType", String.valueOf(record.getAccountType()))
                .addParam("email", email)
                .addParam("code", code)
                .addParam("deviceID", DeviceInfo.getDeviceId())
                .build().post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {

                DeleteResult result = new DeleteResult();
                JSONObject data = response.getJSONObject("data");
                result.setStartTime(data.optLong("createTime"));
                result.setEndTime(data.optLong("cancelTime"));

                callback.onSuccess(result);
            }

            @Override
            public void onFailed(int failCode, String message) {

                callback.onFailed(failCode, message);
            }
        });
    }

    /**
     * Links the platform account in details to the logged-in record. The new account goes as
     * accountType, accountID, loginName and extraData (its access token), and the current login
     * goes as uid, token, oldName and oldAccountType.
     */
    public static void bindPlatform(ProfileInfo details, User record, ResultCallback callback) {
        new SignedRequest.Builder("/user/platformBind")
                .addParam("accountType", String.valueOf(details.getChannelType()))
                .addParam("accountID", details.getId())
                .addParam("loginName", details.getName())
                .addParam("extraData", details.getAccessToken())
                .addParam("uid", record.getUid())
                .addParam("token", record.getToken())
                .addParam("oldName", record.getUserName())
                .addParam("oldAccountType", String.valueOf(record.getAccountType()))
                .addParam("deviceID", DeviceInfo.getDeviceId())
                .addParam("channelID", String.valueOf(SdkSettings.getInstance().getChannelId()))
                .build().post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {

                // The returned User is parsed with the new channel type, so its account type is
                // the bound platform's rather than the record's old one.
                User newRecord = parseUserResponse(details.getChannelType(), response);
                if (newRecord != null) {
                    callback.onSuccess(newRecord);
                } else {
                    callback.onFailed(-2, null);
                }
            }

            @Override
            public void onFailed(int code, String message) {

                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Logs in with a platform account. The account type comes from details.getChannelType(), and a
     * response without "data" gives -2.
     */
    public static void loginPlatform(ProfileInfo details, ResultCallback callback) {
        // Sends the same platform fields as bindPlatform, without any current login.
        new SignedRequest.Builder("/user/platformLogin")
                .addParam("accountType", String.valueOf(details.getChannelType()))
                .addParam("accountID", details.getId())
                .addParam("loginName", details.getName())
                .addParam("extraData", details.getAccessToken())
                .addParam("deviceID", DeviceInfo.getDeviceId())
                .addParam("channelID", String.valueOf(SdkSettings.getInstance().getChannelId()))
                .build().post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {

                User record = parseUserResponse(details.getChannelType(), response);
                if (record != null) {
                    callback.onSuccess(record);
                } else {
                    callback.onFailed(-2, null);
                }
            }

            @Override
            public void onFailed(int code, String message) {

                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Sends the device id, model, screen resolution and channel, with deviceOS fixed to "1", using
     * the Application held by SdkInitializer. The reply is ignored and success carries null.
     */
    public static void requestInitLog(final ResultCallback callback) {
        Application app = SdkInitializer.getApplication();
        new SignedRequest.Builder("/user/initLog")
                .addParam("deviceID", DeviceInfo.getDeviceId())
                .addParam("mac", DeviceInfo.getUnsupportedValue(app))
                .addParam("deviceType", DeviceInfo.getDeviceModel(app))
                .addParam("deviceDpi", DeviceInfo.getScreenResolution(app))
                .addParam("channelID", String.valueOf(SdkSettings.getInstance().getChannelId()))
                .addParam("deviceOS", "1")
                .build().post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * The suppression covers the raw Collections.EMPTY_LIST. Callers get that immutable empty list
     * for a missing or empty "data" array, but a mutable ArrayList otherwise.
     */
    @SuppressWarnings("unchecked")
    public static void getBoundAccounts(String uid, final ResultCallback callback) {
        new SignedRequest.Builder("/user/detail")
                .addParam("uid", uid)
                .build().post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {

                JSONArray dataArray = response.optJSONArray("data");
                if (dataArray == null || dataArray.length() == 0) {
                    callback.onSuccess(Collections.EMPTY_LIST);
                    return;
                }

                List<BoundAccount> list = new ArrayList<>(dataArray.length());
                for (int i = 0; i < dataArray.length(); i++) {
                    BoundAccount account = new BoundAccount();
                    JSONObject object = dataArray.getJSONObject(i);
                    account.setName(object.optString("name"));
                    account.setLoginName(object.optString("loginName"));
                    // accountType and newAccount are required, because getInt throws when either
                    // is absent. name and loginName fall back to "".
                    account.setType(object.getInt("accountType"));
                    account.setNewAccount(object.getInt("newAccount"));
                    list.add(account);
                }

                callback.onSuccess(list);
            }

            @Override
            public void onFailed(int code, String message) {

                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Passes the email and validType through unchanged. Success carries null.
     */
    public static void requestEmailCode(String email, String validType, ResultCallback callback) {

        new SignedRequest.Builder("/user/emailCode")
                .addParam("email", email)
                .addParam("validType", validType)
                .build().post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Parses the new User with the old record's account type, so that type carries over. A reply
     * without "data" gives -2.
     */
    public static void refreshToken(User record, ResultCallback callback) {
        new SignedRequest.Builder("/user/autoLoginreflushtoken")
                .addParam("uid", record.getUid())
                .addParam("token", record.getToken())
                .addParam("username", record.getUserName())
                .addParam("accountType", String.valueOf(record.getAccountType()))
                .addParam("deviceID", DeviceInfo.getDeviceId())
                .build().post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {

                User newRecord = parseUserResponse(record.getAccountType(), response);
                if (newRecord != null) {
                    callback.onSuccess(newRecord);
                } else {
                    callback.onFailed(-2, null);
                }
            }

            @Override
            public void onFailed(int code, String message) {

                callback.onFailed(code, message);
            }
        });
    }

    public static void requestInitConfig(ResultCallback callback) {
        // The file name is built from the app id and platform id. For example, "abc" and "game"
        // give "/init/initConfig_abc_game.json".
        String path = String.format("/init/initConfig_%1$s_%2$s.json", SdkSettings.getInstance().getAppId(),
                SdkSettings.getInstance().getPlatformId());
        // t is the current Unix time in whole 600-second steps, so it changes once every ten
        // minutes: 1,800,000 ms is 1800 s, which gives 3, and t stays 3 until 2400 s.
        new SignedRequest.Builder(path, 2)
                .addParam("t", String.valueOf(System.currentTimeMillis() / 1000 / 600))
                .build().get(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                JSONObject dataObject = response.optJSONObject("data");
                if (dataObject == null) {
                    callback.onFailed(-2, null);
                    return;
                }

                RemoteConfig remoteConfig = new RemoteConfig(dataObject);
                // The channel id is set to 0 after construction, replacing whatever the
                // RemoteConfig constructor set.
                remoteConfig.setChannelId(0);
                callback.onSuccess(remoteConfig);
            }

            @Override
            public void onFailed(int code, String message) {

                callback.onFailed(code, message);
            }
        });
    }

    public static void getConversionData(String uid, final ResultCallback callback) {
        new SignedRequest.Builder("/user/userInfo")
                .addParam("uid", uid)
                .addParam("deviceID", DeviceInfo.getDeviceId())
                .build().post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // getJSONObject throws when "data" is missing, unlike requestInitConfig's -2.
                JSONObject dataObject = response.getJSONObject("data");
                String campaign = dataObject.optString("campaign");
                String mediaSource = dataObject.optString("media_source");

                // Each field falls back on its own: an empty or missing server value is replaced
                // by the local config value under sf.conversion.campaign or
                // sf.conversion.media_source.
                if (TextUtils.isEmpty(campaign)) {
                    campaign = ConfigReader.getConfigValue("sf.conversion.campaign");
                }
                if (TextUtils.isEmpty(mediaSource)) {
                    mediaSource = ConfigReader.getConfigValue("sf.conversion.media_source");
                }

                ConversionData conversionData = new ConversionData.Builder()
                        .setCampaign(campaign)
                        .setMediaSource(mediaSource)
                        .build();
                callback.onSuccess(conversionData);
            }

            @Override
            public void onFailed(int code, String message) {

                callback.onFailed(code, message);
            }
        });
    }
}
