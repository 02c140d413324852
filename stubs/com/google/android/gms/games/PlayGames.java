// Stand-in for Play Games Services v2's PlayGames (play-services-games-v2, not served as a jar).
// There is no Play Games service here: sign-in answers with a local player and server auth code
// that the caller sets (setLocalPlayer); setting it signs the player out.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class PlayGames {
    static final int SIGN_IN_REQUIRED = 4;

    static Player localPlayer = new Player("local-player", "Local Player", null);
    static String localServerAuthCode = "local-server-auth-code";
    static volatile boolean authenticated;

    private PlayGames() {
    }

    public static void setLocalPlayer(Player player, String serverAuthCode) {
        localPlayer = player;
        localServerAuthCode = serverAuthCode;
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
