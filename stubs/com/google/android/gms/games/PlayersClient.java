// Stand-in for Play Games Services v2's PlayersClient (play-services-games-v2, not served as a jar).
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {

    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        return PlayGames.answer(PlayGames.localPlayer, PlayGames.authenticated ? 0 : PlayGames.SIGN_IN_REQUIRED);
    }
}
