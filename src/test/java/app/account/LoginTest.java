/*
 * Tests login on one shared GameSdk: a login tried before init, the first login and its stored
 * session, a later start that reuses that session and refreshes it in the background, logout,
 * offline starts that catch up on reconnect, an expired stored session and a blocked account.
 * NAME_ASCENDING order is what lets a_ run first; every later test initializes again through
 * initAndLogin or restart. Callbacks are read from the inherited listener, and status changes from
 * authListener, which each test that adds it also removes.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import api.AuthenticationStatusListener;
import api.RequestListener;
import app.GameSdk;
import app.device.ConfigReader;
import app.device.DeviceInfo;
import app.res.AppStrings;
import app.res.ViewIds;
import dialog.MessageDialog;
import entity.User;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * login(Activity[, boolean]), the stored session and its refresh, logout, the login records and the blocked login.
 * The SDK is one per JVM: the first test (by name) is the only one that sees it before init.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest extends AccountTestCase {

    private final GameSdk sdk = GameSdk.getInstance();
    /**
     * Each status change as "loggedIn:uid", e.g. "true:<uid>" after a login and "false:null" after
     * logout.
     */
    private final List<String> auth = new CopyOnWriteArrayList<>();
    private final AuthenticationStatusListener authListener = (loggedIn, uid) -> auth.add(loggedIn + ":" + uid);

    /** A new start of the game: init again (the session is dropped) and login. */
    private User restart(boolean autoLogin) {
        // Cleared first so the wait below cannot be met by an onLoginSuccess left over from an
        // earlier login.
        listener.events.clear();
        initSdk();
        sdk.login(activity, autoLogin);
        // Either outcome ends the wait, so a failed login fails the caller's assertions instead of
        // hanging.
        waitFor(() -> listener.heard("onLoginSuccess") || listener.heard("onLoginFailed"));
        return listener.user;
    }

    @Test
    public void a_loginBeforeInitFailsDuringInitWaitsThenIsStoredAndRefreshedOnTheNextStart() {
        AtomicInteger code = new AtomicInteger();
        sdk.refreshUser(new RequestListener() {
            @Override public void onSuccess(Object result) { }
            @Override public void onFailed(int errorCode, String message) { code.set(errorCode); }
        });
        // Asserted without waiting: before init, refreshUser reports -1 within the call itself.
        assertEquals(-1, code.get());
        // deleteAccount takes no listener, so its refusal before init shows only as a toast.
        sdk.deleteAccount(activity);
        assertEquals(activity.getString(AppStrings.not_initialized), ShadowToast.getTextOfLatestToast());

        sdk.addAuthenticationStatusListener(authListener);
        sdk.init(activity, listener);
        sdk.login(activity);
        waitFor(() -> listener.heard("onLoginSuccess") || listener.heard("onLoginFailed"));
        User user = listener.user;
        assertEquals(1, user.getAccountType());
        assertEquals(user.getUid(), sdk.getCurrentUid());
        assertEquals(user, sdk.getCurrentUser());
        // Pending after this first login, and no longer pending after the restart below.
        assertTrue(sdk.isLoginPending());
        assertEquals(user.getToken(), UserStore.getLoginUser().getToken());
        assertEquals("[true:" + user.getUid() + "]", auth.toString());

        // autoLogin false still restores the stored user with the same uid, but the token refresh
        // comes afterwards, so the next check waits for the stored token to change instead of
        // asserting at once.
        User again = restart(false);
        assertFalse(sdk.isLoginPending());
        assertEquals(user.getUid(), again.getUid());
        waitFor(() -> !user.getToken().equals(UserStore.getLoginUser().getToken()));
        assertEquals(UserStore.getLoginUser().getToken(), sdk.getCurrentUser().getToken());
        // Removed so the singleton stops calling into this finished test's list.
        sdk.removeAuthenticationStatusListener(authListener);
    }

    @Test
    public void b_logoutClearsTheSession() {
        sdk.addAuthenticationStatusListener(authListener);
        initAndLogin();
        sdk.logout(activity);
        assertTrue(listener.heard("onLogout"));
        assertNull(sdk.getCurrentUser());
        assertNull(UserStore.getLoginUser());
        // Read from the end, since the login before it added a "true:" entry.
        assertEquals("false:null", auth.get(auth.size() - 1));
        sdk.removeAuthenticationStatusListener(authListener);
    }

    @Test
    public void c_offlineStartKeepsTheSessionAndCatchesUpOnReconnect() throws Exception {
        User user = initAndLogin();
        // The reconnect must push at least one more log to the server than this count.
        int logs = server.getLogCount();
        network(false);
        assertEquals(user.getUid(), restart(true).getUid());
        network(true);
        waitFor(() -> server.getLogCount() > logs);
        waitFor(() -> !user.getToken().equals(sdk.getCurrentUser().getToken()));

        // With no stored session after logout, the offline login fails at once with -3. On
        // reconnect the SDK completes it with the same uid, because @Before gave this test a
        // single device guest.
        sdk.logout(activity);
        network(false);
        listener.events.clear();
        sdk.login(activity, true);
        assertTrue(listener.events.toString(), listener.events.contains("onLoginFailed:-3"));
        network(true);
        waitFor(() -> listener.heard("onLoginSuccessWaitForNetwork"));
        assertEquals(user.getUid(), sdk.getCurrentUid());
    }

    @Test
    public void c_aStoredSessionOlderThanTheTokenLifetimeIsExpired() {
        User stored = initAndLogin();
        // The server gives the lifetime in seconds (30 days): a login 31 days ago has expired, so the next
        // start logs in the device's guest (a new one here) instead of refreshing the stored session.
        ConfigReader.putLong("user.store.login_time", System.currentTimeMillis() - 31L * 24 * 3600 * 1000);
        // login_time is in milliseconds: 31 × 24 × 3600 × 1000 = 2,678,400,000 ms back, one day
        // past the 30-day lifetime.
        assertFalse(LoginManager.isTokenValid(UserStore.getLoginUser()));
        // A different device uid lets the assertion below tell a fresh guest login from a refresh
        // of the stored one.
        DeviceInfo.setTempUid("guest-" + stored.getUid() + "-new");
        assertNotEquals(stored.getUid(), restart(true).getUid());
    }

    @Test
    public void d_blockedAccountGetsTheCustomerServiceDialog() {
        User user = initAndLogin();
        server.blockUser(user.getUid());
        // Logout drops the stored session, so the next login has to go to the server, which now
        // blocks the uid.
        sdk.logout(activity);
        sdk.login(activity, true);
        MessageDialog dialog = awaitDialog(MessageDialog.class);
        assertTrue(listener.events.toString(), listener.events.contains("onLoginFailed:1023"));
        assertNull(sdk.getCurrentUser());
        click(dialog, ViewIds.messageConfirmButton);
        // Confirming starts an ACTION_VIEW intent from the application, so the application's
        // shadow records it, and its URI carries the blocked uid.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString(), opened.getDataString().contains(user.getUid()));
    }
}
