/*
 * Writes and reads named data snapshots on the server, keyed by uid and file name and sent with
 * the device id. A write reports null on success, and a read reports the reply's "data" string.
 */
package app.api2;

import app.api.JsonCallback;
import app.api.ResultCallback;
import app.api.SignedRequest;
import app.device.DeviceInfo;

import org.json.JSONObject;

public class SnapshotApi {

    public static void writeSnapshot(String uid, String fileName, String data, ResultCallback callback){
        new SignedRequest.Builder("/snapshot/writeSnapshot")
                .addParam("uid", uid)
                .addParam("fileName", fileName)
                .addParam("data", data)
                .addParam("deviceID", DeviceInfo.getDeviceId())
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

    public static void readSnapshot(String uid, String fileName, ResultCallback callback){
        new SignedRequest.Builder("/snapshot/readSnapshots")
                .addParam("uid", uid)
                .addParam("fileName", fileName)
                .addParam("deviceID", DeviceInfo.getDeviceId())
                .build().post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // optString gives "" when "data" is missing, so such a read succeeds with an empty
                // string rather than failing.
                String data = response.optString("data");
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }
}
