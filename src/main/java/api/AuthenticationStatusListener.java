package api;

/**
 * Hears login and logout: whether a user is logged in and the uid (null when logged out).
 */
public interface AuthenticationStatusListener {

    void onAuthenticationStatusChanged(boolean loggedIn, String uid);
}
