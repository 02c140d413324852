/*
 * Runs sign-in through the Facebook SDK and turns the result into a ProfileInfo for the base login
 * channel. login() makes sure LoginManager and CallbackManager exist, binds the activity-result
 * listener and host, registers a callback for this attempt and starts the read-permission login.
 * When the host activity forwards results, they flow through the listener into callbackManager and
 * then into that callback. On success, a Graph "me" request fetches profile fields asynchronously,
 * and submitUserInfo builds the result and reports it. reset() undoes the callback and listener
 * binding that login() sets up.
 */
package login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import analytics2.AnalyticsManager;

import app.device.PackageUtils;
import app.device.UiUtils;
import app.res.AppStrings;
import app.session.BaseLoginChannel;
import model.ProfileInfo;
import app.tracking.Size;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import constants.PackageNames;

import callback.ActivityResultCallback;
import callback.LoginCallback;
import callback.ResultListenerRegistry;

import java.util.Arrays;
import java.util.List;

import log.Logger;

import org.json.JSONObject;

public class FacebookLogin extends BaseLoginChannel {

    /**
     * These are the read permissions asked for on every login attempt, passed to both
     * logInWithReadPermissions overloads.
     */
    private static final List permissions = Arrays.asList("public_profile", "email", "user_friends");

    private LoginManager loginManager;
    private CallbackManager callbackManager;

    /**
     * Forwards activity results to callbackManager, which is how the SDK learns the outcome of its
     * login screen. A reset request from the registry tears this channel down through reset().
     */
    private final ResultListenerRegistry activityListener = new ActivityResultCallback() {
        @Override
        public void onReset() {
            FacebookLogin.this.reset();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Until login() has run initLoginManager(), callbackManager can still be null, so the
            // forward is skipped in that case.
            Logger.info("SFSDK", "onActivityResult called in facebook login." + "requestCode:" + requestCode);
            CallbackManager callbackManager = getCallbackManager(FacebookLogin.this);
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    };

    public FacebookLogin() {
        // The value 4 identifies this channel. The same number is passed as the channel to
        // notifyAuthorizationFailed below.
        this.channelType = 4;
    }

    /**
     * This static accessor lets the anonymous listener read the private callbackManager field.
     */
    static CallbackManager getCallbackManager(FacebookLogin facebookLogin) {
        return facebookLogin.callbackManager;
    }

    /*
     * 登录
     */
    @Override
    public void login(LoginCallback host) {
        Activity activity = host.getActivity();
        try {
            // A missing app only shows a toast and logs; login still goes ahead.
            if (!PackageUtils.isAppInstalled(activity, PackageNames.FACEBOOK))
            {
                UiUtils.showToastFromResource(activity, AppStrings.facebook_not_installed);
                Logger.error("SFSDK", "Facebook link failed. The facebook app is not installed.");
            }
            // initFacebook() sets initialized only once the manager
            // exists, so it is retried once here and then checked again.
            if (!this.initialized) {
                Logger.info("SFSDK", "Facebook not initialized. just call init to retry.");
                initFacebook();
            }

            if (!this.initialized) {
                Logger.error("SFSDK", "Facebook login init failed.");
                reportFailure(1006, activity.getString(AppStrings.login_failed));
                return;
            }
            // The listener and host are bound before the login starts, so an activity result
            // arriving later can reach callbackManager.
            host.getResultRegistry().addListener(this.activityListener);
            setHost(host);
            initLoginManager();

            // Logging out first clears any earlier SDK session, so each attempt starts a fresh
            // sign-in.
            loginManager.logOut();

            // The callback is registered on callbackManager for each attempt; reset() unregisters
            // it with unregisterCallback(callbackManager).
            loginManager.registerCallback(callbackManager, new FacebookCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleLoginSuccess((LoginResult) result);
                }

                public void handleLoginSuccess(LoginResult result) {
                    Logger.info("SFSDK", "Facebook login success. facebook user id:" + result.getAccessToken().getUserId());
                    FacebookLogin.this.onLoginSuccess(result.getAccessToken());
                }

                @Override
                public void onCancel() {
                    Logger.info("SFSDK", "Facebook login failed. user cancel");
                    // A cancel is reported as 1018 and tracked with reason -5, which keeps it
                    // apart from the 1006 and -1 used for errors.
                    FacebookLogin.this.reportFailure(1018, activity.getString(AppStrings.login_cancelled));
                    AnalyticsManager.getInstance().notifyAuthorizationFailed(4, -5, "Sign in action cancelled.");
                }

                @Override
                public void onError(FacebookException e) {
                    Logger.error("SFSDK", "Facebook login failed with exception:" + e);
                    e.printStackTrace();
                    // The exception text is appended to the localized failure message that the
                    // host receives.
                    FacebookLogin.this.reportFailure(1006, activity.getString(AppStrings.login_failed) + e);
                    AnalyticsManager.getInstance().notifyAuthorizationFailed(4, -1, String.format("[%s]%s", e.getClass().getName(), e));
                }
            });

            Fragment fragment = host.getFragment();
            // The androidx overload takes callbackManager directly. The platform-fragment overload
            // is called without it, and that path depends on the activity listener bound above.
            if (fragment != null) {
                loginManager.logInWithReadPermissions(fragment, callbackManager, permissions);
            } else {
                android.app.Fragment platformFragment = host.getPlatformFragment();
                loginManager.logInWithReadPermissions(platformFragment, permissions);
            }
        } catch (Exception e) {
            Logger.error("SFSDK", "Facebook login failed with exception:" + e.getMessage());
            e.printStackTrace();
            reportFailure(1006, activity.getString(AppStrings.login_failed) +
                    e.getMessage());
        }
    }

    /**
     * Both managers are created together on the first call only, so later calls reuse the same
     * CallbackManager that the listener forwards to.
     */
    private void initLoginManager() {
        if (this.loginManager == null) {
            this.loginManager = LoginManager.getInstance();
            this.callbackManager = CallbackManager.Factory.create();
        }
    }

    private void onLoginSuccess(AccessToken accessToken) {
        requestUserInfo(accessToken);
    }

    private void requestUserInfo(AccessToken accessToken) {
        // showLoading() runs before the asynchronous request, and the completion callback
        // continues in submitUserInfo.
        showLoading();
        Bundle parameters = new Bundle();
        // token_for_business is requested so submitUserInfo can extend the id with it.
        parameters.putString("fields", "id,name,email,picture,token_for_business");
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                FacebookLogin.this.submitUserInfo(accessToken, object);
            }
        });
        request.setParameters(parameters);
        request.setHttpMethod(HttpMethod.GET);
        request.executeAsync();
    }

    /**
     * Field mapping: id holds the account id, token holds the access token, name holds
     * the name, email holds the email, photo URL holds the picture URL and details holds the
     * picture size.
     */
    private void submitUserInfo(AccessToken accessToken, JSONObject user) {
        ProfileInfo result = new ProfileInfo();
        result.setChannelType(this.channelType);
        // The plain user id is set first and later replaced only when a business token is present.
        result.setId(accessToken.getUserId());// account id
        result.setAccessToken(accessToken.getToken());// Token
        if (user != null) {
            result.setName(user.optString("name"));
            result.setEmail(user.optString("email"));

            String businessToken = user.optString("token_for_business");
            // An absent or empty token_for_business keeps the plain id. Otherwise the id becomes
            // "<userId>|<token>", e.g. "123|abc".
            if (!TextUtils.isEmpty(businessToken)) {
                result.setId(accessToken.getUserId() + "|" + businessToken);
            }

            JSONObject pictureObj = user.optJSONObject("picture");
            if (pictureObj != null) {
                JSONObject dataObj = pictureObj.optJSONObject("data");
                if (dataObj != null) {
                    result.setPhotoUrl(dataObj.optString("url"));
                    // A size is stored only when both width and height are present, so a partial
                    // picture block never yields a zero dimension.
                    if (dataObj.has("width") && dataObj.has("height")) {
                        result.setDetails(new Size(dataObj.optInt("width"), dataObj.optInt("height")));
                    }
                }
            }
        } else {
            // When the Graph call returns no object, name and photo come from the SDK's current
            // Profile, and email stays unset.
            Profile profile = Profile.getCurrentProfile();
            if (profile != null) {
                result.setName(profile.getName());
                Uri uri = profile.getPictureUri();
                result.setPhotoUrl(uri == null ? null : uri.toString());
            }
        }
        // Success is reported even with only the id and token filled in, for example when both the
        // object and the profile are null.
        reportSuccess(result);
    }

    /*
     * 初始化FACEBOOK
     */
    public void initFacebook() {
        // Calling this again after success does nothing. An exception leaves initialized false, so
        // login() reports 1006.
        try {
            if (this.initialized) {
                Logger.warn("SFSDK", "Facebook login init already. just ignore.");
                return;
            }

            initLoginManager();
            // initialized is set only after the manager exists, which is the condition login()
            // checks after its retry.
            if (this.loginManager == null) {
                return;
            }

            Logger.info("SFSDK", "Facebook login initialized.");
            this.initialized = true;
        } catch (Exception e) {
            Logger.errorWithThrowable("SFSDK", "Facebook login init failed with exception.", e);
            this.initialized = false;
            e.printStackTrace();
        }
    }

    /*
     * 重置
     */
    @Override
    public void reset() {
        if (this.loginManager != null) {
            // This removes the callback that login() registered on callbackManager, so a later
            // attempt does not leave an old callback active.
            this.loginManager.unregisterCallback(this.callbackManager);
        }

        LoginCallback host = this.hostRef.get();
        // The listener is removed only from a host that is still present and valid. hostRef is
        // cleared in every case.
        if ((host != null) && (host.isValid())) {
            host.getResultRegistry().removeListener(this.activityListener);
        }
        this.hostRef.clear();
    }

    @Override
    public void cancel() {
        // Before the first login or init there is no session to end, so cancel does nothing.
        if (this.loginManager == null) {
           return;
        }
        try {
            this.loginManager.logOut();
        } catch (Exception e) {
            Logger.errorWithThrowable("SFSDK", "Facebook logout failed with exception.", e);
            e.printStackTrace();
        }
    }

    /*
     * 是否安装
     */
    @Override
    public boolean isInstalled() {
        // Reading the static field forces LoginManager to load. If the Facebook SDK classes are absent,
        // that throws an Error such as NoClassDefFoundError, which catching Exception would not
        // cover.
        try {
            LoginManager.Companion companion = LoginManager.Companion;
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

}
