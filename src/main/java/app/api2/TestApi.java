/*
 * Fetches the "serverTime" value with a GET to /test/uid.
 */
package app.api2;

import app.api.JsonCallback;
import app.api.ResultCallback;
import app.api.SignedRequest;

import org.json.JSONObject;

public class TestApi {
    public static void getServerTime(ResultCallback callback) {
        new SignedRequest.Builder("/test/uid")
                .build().get(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A missing or non-numeric serverTime yields Long.MIN_VALUE rather than a failure,
                // so callers must treat that value as "no time".
                callback.onSuccess(response.optLong("serverTime", Long.MIN_VALUE));
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }
}
