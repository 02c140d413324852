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
     * Succeeds with the local player, fails with the local status code; a cancelled sign-in
     * (12501) ends as not authenticated.
     */
    public Task<AuthenticationResult> signIn() {
        if (PlayGames.localStatusCode == PlayGames.SIGN_IN_CANCELLED) {
            return PlayGames.answer(new AuthenticationResult(false), 0);
        }
        PlayGames.authenticated = PlayGames.localStatusCode == 0;
        return PlayGames.answer(new AuthenticationResult(true), PlayGames.localStatusCode);
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        return PlayGames.answer(PlayGames.localServerAuthCode, PlayGames.authenticated ? 0 : PlayGames.SIGN_IN_REQUIRED);
    }
}
