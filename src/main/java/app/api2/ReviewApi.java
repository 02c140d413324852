/*
 * Posts a review from the current SDK user as a signed request, with the category and star rating
 * sent as strings. The response body is discarded and success reports null.
 */
package app.api2;

import app.GameSdk;
import app.api.JsonCallback;
import app.api.ResultCallback;
import app.api.SignedRequest;

import org.json.JSONObject;

public class ReviewApi {
    public static void uploadReview(int category, float stars, String content, final ResultCallback callback) {
        // String.valueOf on a float keeps the decimal form, e.g. 4.5f becomes "4.5" and 4f becomes
        // "4.0".
        SignedRequest request = new SignedRequest.Builder("user/uploadReview")
                .addParam("uid", GameSdk.getInstance().getCurrentUid())
                .addParam("type", String.valueOf(category))
                .addParam("stars", String.valueOf(stars))
                .addParam("content", content)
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
