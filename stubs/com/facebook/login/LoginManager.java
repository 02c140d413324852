// Stand-in for the Facebook SDK's LoginManager (served only as an AAR). There is no Facebook service
// here: the login screen is started for a result, and that result, handed to the CallbackManager,
// answers with the local account the caller sets (setLocalAccount: token and Graph "me" user). A
// screen closed with RESULT_CANCELED is a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final Companion Companion = new Companion();
    private static final int LOGIN_REQUEST_CODE = 64206;
    private static final String ACTION_LOGIN = "com.facebook.LOGIN";

    private static final LoginManager instance = new LoginManager();
    private static AccessToken localToken;
    private static JSONObject localUser;

    static {
        try {
            setLocalAccount(new AccessToken("local-facebook-token", "local-facebook-user"),
                    new JSONObject().put("id", "local-facebook-user").put("name", "Local Facebook User")
                            .put("email", "local@localhost"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public static void setLocalAccount(AccessToken token, JSONObject user) {
        localToken = token;
        localUser = user;
    }

    /**
     * The Graph "me" user of the token, or null when the token is not the local one.
     */
    public static JSONObject getLocalUser(AccessToken token) {
        return token != null && token == localToken ? localUser : null;
    }

    /**
     * Unlike the Facebook SDK, logging out only clears the current profile; no current access
     * token is cleared, and the local token stays set.
     */
    public void logOut() {
        Profile.setCurrentProfile(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return LoginManager.this.onActivityResult(resultCode, callback);
            }
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        ((CallbackManagerImpl) callbackManager).unregisterCallback(LOGIN_REQUEST_CODE);
    }

    public void logInWithReadPermissions(androidx.fragment.app.Fragment fragment, CallbackManager callbackManager,
                                         Collection<String> permissions) {
        fragment.startActivityForResult(loginIntent(permissions), LOGIN_REQUEST_CODE);
    }

    public void logInWithReadPermissions(android.app.Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(loginIntent(permissions), LOGIN_REQUEST_CODE);
    }

    private static Intent loginIntent(Collection<String> permissions) {
        return new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
    }

    /**
     * Unlike the Facebook SDK, the result intent is never read: any result other than
     * RESULT_CANCELED signs in the local account, whose profile takes the name and
     * picture.data.url of the local user.
     */
    boolean onActivityResult(int resultCode, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (localToken == null) {
            callback.onError(new FacebookException("No local Facebook account is set."));
        } else {
            JSONObject picture = localUser == null ? null : localUser.optJSONObject("picture");
            JSONObject data = picture == null ? null : picture.optJSONObject("data");
            String pictureUrl = data == null ? null : data.optString("url", null);
            Profile.setCurrentProfile(new Profile(localUser == null ? null : localUser.optString("name", null),
                    pictureUrl == null ? null : Uri.parse(pictureUrl)));
            callback.onSuccess(new LoginResult(localToken));
        }
        return true;
    }
}
