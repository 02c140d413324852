/*
 * Sends requests whose relative path is resolved against a base URL picked by request type from
 * SDK settings. For paths without ".json", it adds appID, a timestamp and a signature. Replies go
 * through parseResponse, which updates the server clock sync from "serverTime" on non-json paths
 * and stores a pending user when the code is 1023. It also reports a signature mismatch to
 * analytics. The post and get methods call addCommonParams before sending, so the signature covers
 * appID and timestamp. lastSign links the signing step to the mismatch report.
 */
package app.api;

import android.text.TextUtils;
import android.util.Pair;

import app.GameSdk;

import app.device.SignUtil;

import app.settings.SdkSettings;

import app.store.ServerTimeSync;
import app.store.ServerUrls;

import entity.User;

import analytics2.AnalyticsManager;

import log.Logger;

import http.HttpCallback;
import http.HttpClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignedRequest {

    private String url;
    private Map params;
    private int type;//1 api接口，2 file接口，3 用户反馈
    /**
     * Holds the pair from SignUtil.sign: first is the value put under "sign", and second is
     * reported as "sign_string". It is set only when this request computed the sign itself.
     */
    private Pair lastSign;

    private SignedRequest() {
    }

    public static class Builder {

        private final String url;
        private final Map params;
        private final int type;

        public Builder(String url) {
            // A default type of 1 makes getBaseUrl pick the API URL.
            this(url, 1);
        }

        public Builder(String url, int type) {
            this.url = url;
            this.type = type;
            this.params = new HashMap();
        }

        public Builder addParam(String key, String value) {
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                if (Logger.debugEnabled) {
                    Logger.logDebug("SFSDK", "ApiRequest ignore a null param. key:" + key + "; value:" + value);
                }
                return this;
            }
            params.put(key, value);
            return this;
        }

        public SignedRequest build() {
            SignedRequest request = new SignedRequest();
            request.url = url;
            request.type = type;
            request.params = this.params;
            return request;
        }

    }

    private void addCommonParams() {
        try {
            if (params == null) {
                params = new HashMap();
            }

            //非 json 接口时添加公共参数及签名
            if (!isJsonPath(url)) {
                // Entries the caller already set are kept, so a caller can supply its own appID,
                // timestamp or sign.
                if (!params.containsKey("appID")) {
                    params.put("appID", SdkSettings.getInstance().getAppId());
                }
                if (!params.containsKey("timestamp")) {
                    // Converts milliseconds to whole seconds, so 12345678 ms becomes "12345".
                    params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                }
                // Signing runs after appID and timestamp are in the map, so the sign covers them.
                // If the caller gave a sign, lastSign stays as it was, which is null at first.
                if (!params.containsKey("sign")) {
                    lastSign = SignUtil.sign(params, SdkSettings.getInstance().getAppKey());
                    params.put("sign", (String) lastSign.first);
                }
            }
        } catch (Exception e) {
            // An exception here is only printed. The request is still sent with whatever params
            // were added before it.
            e.printStackTrace();
        }
    }

    private void reportSignMismatch(int code, String msg) {
        // Reports only code 1 with "sign not matched", ignoring case. The extra data stays empty
        // when no sign was computed.
        if (code == 1 && "sign not matched".equalsIgnoreCase(msg)) {
            Map extraData = new HashMap();
            if (lastSign != null) {
                extraData.put("sign", lastSign.first);
                extraData.put("sign_string", lastSign.second);
            }
            AnalyticsManager.getInstance().trackEvent("sdk_sign_not_matched", extraData, null);
        }
    }


    /**
     * noLocalTime is true for ".json" paths, so those replies never touch the server clock sync.
     */
    private void parseResponse(final String content, final JsonCallback callback, long durationMillis, boolean noLocalTime) {
        try {
            JSONObject response = new JSONObject(content);
            final int errorCode = response.optInt("code", 1);
            final String errorMsg = response.optString("msg", "");
            // The Long.MIN_VALUE default means a missing serverTime fails the check below, and so
            // does zero or a negative value.
            final long serverTimeMillis = response.optLong("serverTime", Long.MIN_VALUE);
            if (!noLocalTime && serverTimeMillis > 0) {
                ServerTimeSync serverTime = SdkSettings.getInstance().getServerTimeSync();
                serverTime.setOffset(serverTimeMillis);
                // Both calls get the server time, and update also gets the request's round-trip
                // duration.
                serverTime.update(serverTimeMillis, durationMillis);
            }

            if (errorCode == 0) {
                callback.onSuccess(response);
            } else if (errorCode == 1023) {
                //未登录时后端返回错误码 1023，特殊处理
                GameSdk.getInstance().setPendingUser(parseLoginInfo(response));
                // By this point the pending user from parseLoginInfo has been stored, even when it
                // is null.
                callback.onFailed(errorCode, errorMsg);
            } else {
                callback.onFailed(errorCode, errorMsg);
                // The mismatch check runs only in this general failure branch, after the callback
                // has already been told.
                reportSignMismatch(errorCode, errorMsg);
            }
        } catch (Exception e) {
            Logger.logError("SFSDK", "The response parse failed. The url is " + url + ", content is " + content + "\n" + e);
            // This also catches a JSONException thrown by onSuccess, which turns it into
            // onFailed(-4).
            callback.onFailed(-4, e.getMessage());
            // Analytics gets the full resolved URL, while the log line above uses the raw path.
            String resolvedUrl = resolveUrl(url);
            AnalyticsManager.getInstance().notifySdkParseError(resolvedUrl, content, e.getMessage());
        }
    }

    private static User parseLoginInfo(JSONObject response) {
        try {
            JSONObject data = response.optJSONObject("data");
            if (data == null) {
                return null;
            }
            User user = new User();
            // uid is required: getString throws when it is missing, and parseLoginInfo then
            // returns null.
            user.setUid(data.getString("uid"));
            user.setToken(data.optString("token"));
            user.setUserName(data.optString("name"));
            user.setCountryCode(data.optString("countryCode"));
            user.setLoginName(data.optString("loginName", ""));
            user.setNewAccount(data.optInt("newAccount", 0));
            // optString gives "" for a missing token, so {"uid":"42"} ends up with token "42".
            if (TextUtils.isEmpty(user.getToken())) {
                user.setToken(user.getUid());
            }
            return user;
        } catch (JSONException e) {
            Logger.logException("SFSDK", "Login failed. response parse failed with exception.", e);
            return null;
        }
    }


    private String getBaseUrl() {
        ServerUrls serverUrls = SdkSettings.getInstance().getApiConfig();
        if (serverUrls == null) {
            // With no config, resolveUrl returns just the path, such as "/login".
            return "";
        }
        String configUrl;
        if (this.type == 3) {
            configUrl = serverUrls.getCustomerUrl();
        } else if (this.type == 2) {
            configUrl = serverUrls.getFileUrl();
        } else {
            configUrl = serverUrls.getApiUrl();
        }
        while (!TextUtils.isEmpty(configUrl) && configUrl.endsWith("/")) {
            configUrl = configUrl.substring(0, configUrl.length() - 1);
        }

        return configUrl;
    }

    /**
     * 路径中带有 .json 字样的当做 json 接口，
     * 否则当做 API 接口。
     */
    private boolean isJsonPath(String apiMethod) {
        return !TextUtils.isEmpty(apiMethod) && apiMethod.contains(".json");
    }

    protected String resolveUrl(String apiPath) {
        if (TextUtils.isEmpty(apiPath)) {
            //回退到默认的 api 地址
            return getBaseUrl();
        } else if (apiPath.startsWith("http") || apiPath.startsWith("https")) {
            // Absolute URLs are returned unchanged and skip the base URL.
            return apiPath;
        }
        String path = apiPath;
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return getBaseUrl() + path;
    }


    public void post(final JsonCallback callback) {
        addCommonParams();
        HttpClient.getInstance().post(resolveUrl(url), this.params, new HttpCallback() {
            @Override
            public void onResponse(String content, long durationMillis) {
                if (callback != null) {
                    // The json check uses the raw url field, not the resolved one, matching the
                    // check in addCommonParams.
                    parseResponse(content, callback, durationMillis, isJsonPath(SignedRequest.this.url));
                } else if (Logger.debugEnabled) {
                    Logger.logDebug("SFSDK", "The api request result. url:" + SignedRequest.this.url + "; result:" + content);
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    // A transport failure reaches the callback with code -3 and a null message.
                    callback.onFailed(-3, null);
                }
            }
        });
    }

    public void get(final JsonCallback callback) {
        addCommonParams();
        // This uses HttpClient.get, while ApiRequest.get uses fetch, and it adds the common params
        // and signature first.
        HttpClient.getInstance().get(resolveUrl(url), this.params, new HttpCallback() {
            @Override
            public void onResponse(String content, long durationMillis) {
                if (callback != null) {
                    parseResponse(content, callback, durationMillis, isJsonPath(SignedRequest.this.url));
                } else if (Logger.debugEnabled) {
                    Logger.logDebug("SFSDK", "The api request result. url:" + url + "; result:" + content);
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailed(-3, null);
                }
            }
        });
    }

}
