/*
 * Receives a parsed JSON reply, or an error code and its message on failure.
 */
package app.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 格式回调接口
 */

public interface JsonCallback {

    public void onSuccess(JSONObject result) throws JSONException;

    public void onFailed(int errorCode, String message);
}
