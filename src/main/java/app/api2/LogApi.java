/*
 * Uploads a batch of client log entries as a signed post, with the whole JSONArray serialized into
 * one "json" parameter. The response body is ignored: success reports a null result, and failures
 * pass through unchanged.
 */
package app.api2;

import app.api.JsonCallback;
import app.api.ResultCallback;
import app.api.SignedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogApi {
    public static void uploadLog(JSONArray logs, final ResultCallback callback) {
        SignedRequest request = new SignedRequest.Builder("/server/sdkclient/log")
                .addParam("json", logs.toString())
                .build();
        request.post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }
}
