package app.login.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import callback.ActivityResultCallback;
import callback.LoginCallback;
import callback.ResultListenerRegistry;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import log.Logger;

import app.res.AppStrings;
import app.session.BaseLoginChannel;
import app.session.LoginManager;
import app.settings.SdkSettings;
import model.ProfileInfo;

import analytics2.AnalyticsManager;

import playgames.ErrorMessages;
import playgames.PlayServicesChecker;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Google service login by google sign-in sdk.
 */
public class GoogleLogin extends BaseLoginChannel {
    /**
     * Registered with the login callback in login and handed back in reset.
     */
    private final ResultListenerRegistry resultListener = new ActivityResultCallback() {
        @Override
        public void onReset() {
            super.onReset();
            // After the base behavior, this also drops the stored activity reference.
            GoogleLogin.this.reset();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only the request code used when starting the sign-in intent is handled. Other
            // results are ignored.
            if (requestCode == 100001) {
                dispatchActivityResult(GoogleLogin.this, data);
            }
        }
    };

    private GoogleSignInClient signInClient;

    public GoogleLogin() {
        this.channelType = 3;
    }

    public void initializeSdk() {
        try {
            if (initialized) {
                Logger.warn("SFSDK", "GoogleLogin init already. just ignore.");
                return;
            }

            initSignInClient();

            // A null client means the web client id is empty. initialized stays false, so the next
            // login retries initialization.
            if (null == signInClient) {
                return;
            }

            Logger.info("SFSDK", "Google login initialized.");
            initialized = true;
        } catch (Exception e) {
            Logger.error("SFSDK", "Google login init failed with exception.", e);
            initialized = false;
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        if (null != hostRef) {
            LoginCallback host = hostRef.get();
            // The listener is handed back only while the callback still exists and is valid.
            if (null != host && host.isValid()) {
                host.getResultRegistry().removeListener(resultListener);
            }

            hostRef.clear();
        }
    }

    @Override
    public void cancel() {
        // Before the client is built there is nothing to sign out of.
        if (null == signInClient) {
            return;
        }
        try {
            signInClient.signOut().addOnCompleteListener(task -> Logger.info("SFSDK", "Google logout complete."));
        } catch (Exception e) {
            Logger.error("SFSDK", "Google logout failed with exception.", e);
            e.printStackTrace();
        }
    }

    /**
     * Checks whether the Google sign-in library is available.
     *
     * @return true if the library can be loaded.
     */
    @Override
    public boolean isInstalled() {
        try {
            // Reading a static member fails when the sign-in library is missing.
            GoogleSignInOptions probe = GoogleSignInOptions.DEFAULT_SIGN_IN;
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Check if play service is installed, then init the GoogleSignIn client, then start the sign-in intent.
     *
     * @param host the login callback holding the activity.
     */
    @Override
    public void login(LoginCallback host) {
        Activity activity = host.getActivity();
        try {
            // Check google play service environment.
            if (!PlayServicesChecker.showErrorDialogIfNeeded(activity)) {
                reportFailure(1006, activity.getString(AppStrings.loginFailedMessage));
                return;
            }

            Logger.info("SFSDK", "Google login called.");
            if (!initialized) {
                Logger.info("SFSDK", "Google not initialized, just call init to retry.");
                initializeSdk();
            }

            if (!initialized) {
                Logger.error("SFSDK", "Google login init failed.");
                LoginManager.getInstance().onFailed(channelType, 1006, activity.getString(AppStrings.loginFailedMessage));
                return;
            }

            // The result listener must be registered before the intent starts, or the sign-in
            // result would not reach processSignInResult.
            host.getResultRegistry().addListener(resultListener);

            setHost(host);
            showLoading();

            // This does nothing when the client already exists. initialized is true only after a
            // client was built.
            initSignInClient();
            // Signing out first clears the cached account, so the sign-in intent asks for an
            // account again.
            signInClient.signOut();

            // Request code 100001 must match the check in the result listener.
            host.startActivityForResult(signInClient.getSignInIntent(), 100001);
        } catch (Exception e) {
            Logger.error("SFSDK", "Google login failed with exception.", e);
            e.printStackTrace();
            reportFailure(1006, activity.getString(AppStrings.loginFailedMessage) + e.getMessage());
        }
    }

    private void initSignInClient() {
        if (null == signInClient) {
            String webClientId = SdkSettings.getInstance().getGoogleWebClientId();
            if (TextUtils.isEmpty(webClientId)) {
                Logger.error("SFSDK", "Google login init failed. Google web client id is not set in manager console.");
                return;
            }

            Logger.info("SFSDK", "The GoogleSignIn web client id:" + webClientId);

            // Configure sign-in to request the user's email address and ID token.
            GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(webClientId)
                .build();

            // Build a GoogleSignInClient with the options specified by gso.
            signInClient = GoogleSignIn.getClient(context, gso);
        }
    }

    /**
     * On login result act.
     *
     * @param data the data came from result listener.
     */
    static void dispatchActivityResult(GoogleLogin owner, Intent data) {
        owner.processSignInResult(data);
    }

    private void processSignInResult(Intent data) {
        // The loading dialog is dismissed on every result, whether it succeeds or fails.
        dismissLoading();

        Context context = getActivity();
        // Stays 1006 unless the error is recognized as a user cancellation.
        int errorCode = 1006;
        try {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // An expired account is treated as a failure. If the activity is already gone, no
            // failure is reported at all.
            if (null != account && !account.isExpired()) {
                Logger.info("SFSDK", "Google login result. accountId: " + account.getId()
                        + "; displayName:" + account.getDisplayName());
                notifyLoginSuccess(account);
            } else if (null != context) {
                reportFailure(1006, context.getString(AppStrings.loginFailedMessage));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions that are not ApiException fall back to code 12500 for the message lookup.
            int code = 12500;
            if (e instanceof ApiException) {
                code = ((ApiException) e).getStatusCode();
            }

            String errorMsg = ErrorMessages.getErrorMessage(code);
            Logger.error("SFSDK", "Google signIn failed. code = " + code + ", message = " + errorMsg, e);

            // A cancellation is reported as 1018 only when a context is available to load the
            // localized message.
            if (null != context && ErrorMessages.isSignInCancelled(code)) {
                errorMsg = context.getString(AppStrings.signInCancelledMessage);
                errorCode = 1018; // user cancel code.
            }

            // For example, code 7 with message "Network error" is reported as "[7]Network error".
            reportFailure(errorCode, String.format(Locale.getDefault(), "[%d]%s", code, errorMsg));

            Map<String, String> params = null;
            if (ErrorMessages.isDeveloperError(code)) {
                params = new HashMap<>();
                params.put("web_client_id", SdkSettings.getInstance().getGoogleWebClientId());
            }

            // 3 matches this channel's channelType.
            AnalyticsManager.getInstance().notifyAuthorizationFailedWithParams(3, code, errorMsg, params);
        }
    }

    /**
     * The account is mapped onto ProfileInfo with the id token as token; the photo URL is null
     * when the account has no photo.
     */
    private void notifyLoginSuccess(GoogleSignInAccount account) {
        ProfileInfo details = new ProfileInfo();
        details.setChannelType(channelType);
        details.setId(account.getId());
        details.setName(account.getDisplayName());
        details.setAccessToken(account.getIdToken());
        details.setEmail(account.getEmail());
        Uri uri = account.getPhotoUrl();
        details.setPhotoUrl(null == uri ? null : uri.toString());
        reportSuccess(details);
    }
}
