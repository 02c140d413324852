// Stand-in for Play Games Services v2's GamesSignInClient (play-services-games-v2, not served as a
// jar): signs in with the local player that PlayGames holds.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class GamesSignInClient {

    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return PlayGames.answer(new AuthenticationResult(PlayGames.authenticated), 0);
    }

    /**
     * Signs in the local player.
     */
    public Task<AuthenticationResult> signIn() {
        PlayGames.authenticated = true;
        return PlayGames.answer(new AuthenticationResult(true), 0);
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        return PlayGames.answer(PlayGames.localServerAuthCode, PlayGames.authenticated ? 0 : PlayGames.SIGN_IN_REQUIRED);
    }
}
