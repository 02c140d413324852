// Stand-in for the Facebook SDK's GraphRequest (served only as an AAR). There is no Graph API here:
// a "me" request answers, on the main thread, with the fields asked for of the local user that the
// stand-in LoginManager holds for its token, or with null for any other token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();
    private HttpMethod httpMethod = HttpMethod.GET;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void executeAsync() {
        final JSONObject me = httpMethod == HttpMethod.GET ? readMe() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private JSONObject readMe() {
        JSONObject user = LoginManager.getLocalUser(accessToken);
        if (user == null) {
            return null;
        }
        String fields = parameters.getString("fields");
        if (fields == null) {
            return user;
        }
        JSONObject answer = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                answer.putOpt(field.trim(), user.opt(field.trim()));
            }
        } catch (JSONException e) {
            return null;
        }
        return answer;
    }
}
