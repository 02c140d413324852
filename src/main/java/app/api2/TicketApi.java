/*
 * Fetches the newest reply to a user's feedback ticket with a signed GET and maps the "data"
 * object into a FeedbackReply.
 */
package app.api2;

import app.api.JsonCallback;
import app.api.ResultCallback;
import app.api.SignedRequest;

import entity.FeedbackReply;

import org.json.JSONObject;

public class TicketApi {
    public static void getLatestReply(String uId, final ResultCallback callback) {
        SignedRequest request = new SignedRequest.Builder("/ticket/v1/getreply.api", 3)
                .addParam("uId", uId)
                .build();
        request.get(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject json = response.optJSONObject("data");
                // Unlike the other calls in this package, a missing "data" object is not a
                // failure: onSuccess receives null, so callers must handle a null reply.
                FeedbackReply info = null;
                if (json != null) {
                    info = new FeedbackReply();
                    info.setId(json.optString("id"));
                    info.setContent(json.optString("content"));
                    info.setQuestionId(json.optString("questionId"));
                }

                callback.onSuccess(info);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }
}
