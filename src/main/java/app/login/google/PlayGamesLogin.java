package app.login.google;

import android.app.Activity;
import android.text.TextUtils;

import callback.LoginCallback;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import log.Logger;

import app.GameSdk;
import app.res.AppStrings;
import app.session.BaseLoginChannel;
import app.session.LoginManager;
import app.settings.SdkSettings;
import model.ProfileInfo;
import app.thread.ThreadUtils;

import analytics2.AnalyticsManager;

import api.GameService;

import playgames.ErrorMessages;
import playgames.PlayGamesSnapshotProvider;
import playgames.PlayServicesChecker;

import java.util.HashMap;
import java.util.Map;

/**
 * Google Play Game Service sdk.
 */
public class PlayGamesLogin extends BaseLoginChannel {
    // The client returned from PlayGames class.
    private GamesSignInClient signInClient;

    /**
     * Channel 8 identifies this login type and is also the channel id passed to analytics in
     * handleError.
     */
    public PlayGamesLogin() {
        this.channelType = 8;
    }

    /**
     * init Google Play sdk.
     */
    public void initializeSdk() {
        // Sets initialized to true only when PlayGamesSdk.initialize returns normally. A failure
        // leaves it false, so the next login retries initialization.
        try {
            if (initialized) {
                Logger.warn("SFSDK", "Google Play Games sign-in init already. just ignore.");
                return;
            }

            String appId = context.getString(AppStrings.playGamesAppId);
            // An empty appId is only logged. Initialization still goes ahead.
            if (TextUtils.isEmpty(appId)) {
                Logger.error("SFSDK", "Google Play Games appId is null or empty.");
            }

            PlayGamesSdk.initialize(context);

            Logger.info("SFSDK", "Google Play Games sign-in initialized.");
            initialized = true;
        } catch (Exception e) {
            Logger.error("SFSDK", "Google Play Games sign-in init failed with exception.", e);
            initialized = false;
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        // hostRef is null until the first login has stored a host.
        if (null != hostRef) {
            hostRef.clear();
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean isInstalled() {
        // This always reports the channel as available. Play Services availability is checked at
        // login instead.
        return true;
    }

    /**
     * Check if play service is installed, then init the Play Games sign-in client, then authenticate.
     *
     * @param host the login callback holding the activity.
     */
    @Override
    public void login(LoginCallback host) {
        Activity activity = host.getActivity();
        try {
            // Check that Google Play services are available.
            if (!PlayServicesChecker.showErrorDialogIfNeeded(activity)) {
                handleError(activity, null);
                return;
            }

            Logger.info("SFSDK", "Google Play Games sign-in called.");
            if (!initialized) {
                Logger.info("SFSDK", "Google Play Games sign-in not initialized, just call init to retry.");
                initializeSdk();
            }

            if (!initialized) {
                Logger.error("SFSDK", "Google Play Games sign-in init failed.");
                // A null exception makes handleError report the generic failure message without an
                // analytics event.
                handleError(activity, null);
                return;
            }

            setHost(host);
            showLoading();

            // The client must be set before checkAuthentication, because the continuation reads it
            // through getSignInClient.
            signInClient = PlayGames.getGamesSignInClient(activity);
            checkAuthentication(activity);
        } catch (Exception e) {
            // Dismisses the dialog before reporting, so a failed attempt leaves no dialog
            // open. This path reports through LoginManager directly.
            dismissLoading();
            Logger.error("SFSDK", "Google Play Games sign-in failed with exception.", e);
            e.printStackTrace();
            LoginManager.getInstance().onFailed(
                    channelType, 1006,
                    activity.getString(AppStrings.loginFailedMessage) + e.getMessage()
            );
        }
    }

    private void checkAuthentication(Activity activity) {
        // Check if the user is already authenticated.
        // If it is not already authenticated, trigger sign-in flow.
        signInClient.isAuthenticated()
                .continueWithTask(
                        ThreadUtils.getWorkerPool(),
                        task -> {
                            // An already-authenticated result is wrapped in a completed task, so
                            // both branches yield Task<AuthenticationResult> and share one
                            // completion listener.
                            if (task.isSuccessful()
                                    && task.getResult().isAuthenticated()) {
                                TaskCompletionSource<AuthenticationResult> source = new TaskCompletionSource<>();
                                source.setResult(task.getResult());
                                return source.getTask();
                            } else {
                                // Else if not yet authenticated, sign in again to authenticate
                                return getSignInClient(PlayGamesLogin.this).signIn();
                            }
                        })
                .addOnCompleteListener(
                        ThreadUtils.getMainExecutor(),
                        task -> {
                            // getResult is reached only when the task succeeded, so a failed task
                            // counts as not authenticated and does not throw here.
                            boolean isAuthenticated = task.isSuccessful() && task.getResult().isAuthenticated();
                            Logger.info("SFSDK", "Google Play Games authentication state: " + isAuthenticated);
                            if (isAuthenticated) {
                                fetchCurrentPlayer(PlayGamesLogin.this, activity);

                                GameService gameService = GameSdk.getInstance().getGameService(activity);
                                // Only a game service of this type is marked signed in. Any other
                                // implementation is left untouched.
                                if (gameService instanceof PlayGamesSnapshotProvider) {
                                    ((PlayGamesSnapshotProvider) gameService).markSignedIn();
                                }
                            } else {
                                Logger.error("SFSDK", "Google Play Games SignIn failed." + task.getException());
                                notifyError(PlayGamesLogin.this, activity, task.getException());
                            }
                        }
                );
    }

    /**
     * Fetch the current player and notify the result.
     */
    static void fetchCurrentPlayer(PlayGamesLogin owner, Activity activity) {
        owner.loadCurrentPlayer(activity);
    }

    private void loadCurrentPlayer(Activity activity) {
        PlayGames.getPlayersClient(activity).getCurrentPlayer()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Player player = task.getResult();
                        onPlayerLoaded(PlayGamesLogin.this, activity, player);
                    } else {
                        Logger.error("SFSDK", "Google Play Games get current player failed." + task.getException());
                        notifyError(PlayGamesLogin.this, activity, task.getException());
                    }
                });
    }

    /**
     * The user is signed in, requesting an authentication code from the server.
     *
     * @param player the signed in current player.
     */
    static void onPlayerLoaded(PlayGamesLogin owner, Activity activity, Player player) {
        owner.requestServerAuth(activity, player);
    }

    private void requestServerAuth(Activity activity, Player player) {
        // The same settings value is attached as web_client_id to developer-error analytics in
        // handleError.
        String webClientId = SdkSettings.getInstance().getGoogleWebClientId();
        Logger.info("SFSDK", "Google Play Games SignIn web client id:" + webClientId);
        // Passing false requests an auth code without forcing a new refresh token.
        signInClient.requestServerSideAccess(webClientId, /* forceRefreshToken= */ false)
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            String authCode = task.getResult();
                            Logger.info("SFSDK", "Google Play Games SignIn result. playerId: "
                                    + player.getPlayerId() + "; displayName" + player.getDisplayName());
                            notifyAuthSuccess(PlayGamesLogin.this, player, authCode);
                        } else {
                            Logger.error("SFSDK", "Google Play Games request server side access failed." + task.getException());
                            notifyError(PlayGamesLogin.this, activity, task.getException());
                        }
                    }
                });
    }

    /**
     * Given the authCode, return back the details obtained from the Google Play Games client.
     *
     * @param player   The authenticated player.
     * @param authCode The server side authentication code.
     */
    static void notifyAuthSuccess(PlayGamesLogin owner, Player player, String authCode) {
        owner.reportLogin(player, authCode);
    }

    /**
     * The player is mapped onto ProfileInfo fields: player id as id, display name as
     * name, server auth code as token and icon URL as photo URL. The status carries the
     * channel type.
     */
    private void reportLogin(Player player, String authCode) {
        ProfileInfo details = new ProfileInfo();
        details.setChannelType(channelType);
        details.setId(player.getPlayerId());
        details.setName(player.getDisplayName());
        details.setAccessToken(authCode);
        details.setPhotoUrl(player.getIconImageUrl());
        reportSuccess(details);
    }

    /**
     * Reports the login failure, with details for API errors.
     */
    static void notifyError(PlayGamesLogin owner, Activity activity, Exception exception) {
        owner.handleError(activity, exception);
    }

    private void handleError(Activity activity, Exception exception) {
        String errorMsg = activity.getString(AppStrings.loginFailedMessage);
        // Only ApiException yields a code-specific message and an analytics event. Null and other
        // exceptions report the generic message.
        if (exception instanceof ApiException) {
            int code = ((ApiException) exception).getStatusCode();
            errorMsg = ErrorMessages.getErrorMessage(code);

            Map<String, String> params = null;
            // For developer errors the configured web client id is attached, so mismatched console
            // settings can be diagnosed.
            if (ErrorMessages.isDeveloperError(code)) {
                params = new HashMap<>();
                params.put("web_client_id", SdkSettings.getInstance().getGoogleWebClientId());
            }

            AnalyticsManager.getInstance().notifyAuthorizationFailedWithParams(8, code, errorMsg, params);
        }
        // Failure code 1006 is reported for every error path in this class.
        reportFailure(1006, errorMsg);
    }

    /**
     * Returns the {@link GamesSignInClient}.
     */
    static GamesSignInClient getSignInClient(PlayGamesLogin owner) {
        // Lets the lambda in checkAuthentication read the client assigned in login.
        return owner.signInClient;
    }
}
