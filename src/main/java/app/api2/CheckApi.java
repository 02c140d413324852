/*
 * Sends text to a signed backend endpoint for a sensitive-word check or a translation, and turns
 * the response's "data" object into an entity for the caller's ResultCallback. Both methods build
 * a SignedRequest and post it. In the JsonCallback they then either map the fields or forward the
 * failure code and message unchanged. A response without a "data" object is reported as failure
 * code -2 with a null message.
 */
package app.api2;

import app.api.JsonCallback;
import app.api.ResultCallback;
import app.api.SignedRequest;

import entity.SensitiveWordResult;
import entity.TranslationResult;

import org.json.JSONObject;

public class CheckApi {
    public static void checkSensitiveWords(String word, final ResultCallback callback) {
        SignedRequest request = new SignedRequest.Builder("/sensitive/check")
                .addParam("word", word)
                .build();
        request.post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // optJSONObject returns null when "data" is absent or is not an object, and this
                // is the only case turned into -2.
                JSONObject result = response.optJSONObject("data");
                if (result == null) {
                    callback.onFailed(-2, null);
                    return;
                }

                SensitiveWordResult checkResult = new SensitiveWordResult();
                // optInt and optString fall back to 0 and "" for missing keys, so a partial
                // payload still produces an object rather than a failure.
                checkResult.setStatus(result.optInt("status"));
                checkResult.setStartText(result.optString("startText"));
                checkResult.setLastText(result.optString("lastText"));

                callback.onSuccess(checkResult);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    public static void translate(String startText, String targetLanguageCode, final ResultCallback callback) {
        SignedRequest request = new SignedRequest.Builder("/translate/check")
                .addParam("startText", startText)
                .addParam("targetLanguageCode", targetLanguageCode)
                .build();
        request.post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject result = response.optJSONObject("data");
                if (result == null) {
                    callback.onFailed(-2, null);
                    return;
                }

                TranslationResult translation = new TranslationResult();
                // Missing keys become empty strings, and the target code stored here is read from
                // the response, not taken from the argument that was sent.
                translation.setStartText(result.optString("startText"));
                translation.setLastText(result.optString("lastText"));
                translation.setTargetLanguageCode(result.optString("targetLanguageCode"));

                callback.onSuccess(translation);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }
}
