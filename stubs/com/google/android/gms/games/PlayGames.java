// Stand-in for Play Games Services v2's PlayGames (play-services-games-v2, not served as a jar).
// There is no Play Games service here: sign-in answers with a local player and server auth code
// that the caller sets (setLocalPlayer), or with the status code it sets (setLocalStatusCode:
// 12501 cancelled, any other non-zero code a failure). Setting either signs the player out.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class PlayGames {
    static final int SIGN_IN_REQUIRED = 4;
    static final int SIGN_IN_CANCELLED = 12501;

    static Player localPlayer = new Player("local-player", "Local Player", null);
    static String localServerAuthCode = "local-server-auth-code";
    static int localStatusCode = 0;
    static volatile boolean authenticated;

    private PlayGames() {
    }

    public static void setLocalPlayer(Player player, String serverAuthCode) {
        localPlayer = player;
        localServerAuthCode = serverAuthCode;
        authenticated = false;
    }

    /**
     * 0 lets the sign-in succeed; 12501 cancels it; any other code fails it with an ApiException.
     */
    public static void setLocalStatusCode(int statusCode) {
        localStatusCode = statusCode;
        authenticated = false;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    static <T> Task<T> answer(T result, int statusCode) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        if (statusCode == 0) {
            source.setResult(result);
        } else {
            source.setException(new ApiException(new Status(statusCode, null)));
        }
        return source.getTask();
    }
}
