/*
 * Builds an HTTP request from a URL and a map of non-empty string parameters, sends it through the
 * shared HttpClient, and turns the text reply into JSON for a JsonCallback. The post and get
 * methods pass the body to parseResponse, which counts a "code" of 0 as success and any other code
 * as failure. postForJson hands any parseable body to onSuccess without checking a code. Failures
 * reach the callback as -3 when the transport fails and -4 when the body cannot be parsed. With no
 * callback, the reply is only logged, and only when debug logging is on.
 */
package app.api;

import android.text.TextUtils;

import analytics2.AnalyticsManager;

import log.Logger;

import http.HttpCallback;
import http.HttpClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiRequest {

    private String url;
    /**
     * Holds the same map object the Builder filled, because build assigns it without copying.
     */
    private Map params;

    private ApiRequest() {
    }

    public static class Builder {

        private final String url;
        private final Map params;

        public Builder(String url) {
            this.url = url;
            this.params = new HashMap();
        }

        public Builder addParam(String key, String value) {
            // A null or empty key or value is dropped silently, so the map never holds empty
            // strings from this builder.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                return this;
            }
            params.put(key, value);
            return this;
        }

        public ApiRequest build() {
            ApiRequest request = new ApiRequest();
            request.url = url;
            // The request shares this map, so later addParam calls on the same Builder also change
            // requests it has already built.
            request.params = this.params;
            return request;
        }

    }

    /**
     * Both post and postForJson call this before sending. The get method does not.
     */
    private void addRandomParam() {
        if (params == null) {
            params = new HashMap();
        }
        // An existing "rn" is kept, so sending the same request twice reuses its first random
        // value, for example "0.4217".
        if (!params.containsKey("rn")) {
            params.put("rn", String.valueOf(Math.random()));
        }
    }

    private void parseResponse(String content, JsonCallback callback) {
        try {
            JSONObject response = new JSONObject(content);
            // A reply without "code" defaults to 1 and counts as a failure, so {"msg":"x"} becomes
            // onFailed(1, "x").
            int errorCode = response.optInt("code", 1);
            String errorMsg = response.optString("msg", "");
            if (errorCode == 0) {
                callback.onSuccess(response);
            } else {
                callback.onFailed(errorCode, errorMsg);
            }
        } catch (Exception e) {
            Logger.logError("SFSDK", "The response parse failed. The url is " + url + ", content is " + content + "\n" + e);
            // This also catches a JSONException thrown by onSuccess, so a callback that throws
            // gets onFailed(-4) after its own success call.
            callback.onFailed(-4, e.getMessage());
            AnalyticsManager.getInstance().notifySdkParseError(url, content, e.getMessage());
        }
    }


    public void post(final JsonCallback callback) {
        addRandomParam();
        HttpClient.getInstance().post(url, this.params, new HttpCallback() {
            @Override
            public void onResponse(String content, long durationMillis) {
                if (callback != null) {
                    parseResponse(content, callback);
                } else if (Logger.debugEnabled) {
                    Logger.logDebug("SFSDK", "The api request result. url:" + url + "; result:" + content);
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
        // Uses fetch rather than post and sends the params exactly as built, with no "rn" added.
        HttpClient.getInstance().fetch(url, this.params, new HttpCallback() {
            @Override
            public void onResponse(String content, long durationMillis) {
                if (callback != null) {
                    parseResponse(content, callback);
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

    public void postForJson(final JsonCallback callback) {
        addRandomParam();
        HttpClient.getInstance().getJsonClient().postJson(url, this.params, new HttpCallback() {
            @Override
            public void onResponse(String currentBody, long durationMillis) {
                if (callback != null) {
                    try {
                        JSONObject response = new JSONObject(currentBody);
                        // No "code" check is made here, so any body that parses as a JSON object
                        // counts as success.
                        callback.onSuccess(response);
                    } catch (Exception e) {
                        Logger.logException("SFSDK", "The api request failed", e);
                        callback.onFailed(-4, e.getMessage());
                        AnalyticsManager.getInstance().notifySdkParseError(url, currentBody, e.getMessage());
                    }
                } else if (Logger.debugEnabled) {
                    Logger.logDebug("SFSDK", "The api request result. url:" + url + "; result:" + currentBody);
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
