/*
 * Exercises switchAccount, loginAccount and linkAccount on channels 1, 3, 4, 5 and 8, answering
 * each sign-in screen through the activity shadow with the request codes below. Callbacks pile up
 * in listener.events for the whole test, so each login is awaited by its running count of
 * onLoginSuccess. The tests cover an unbound guest who is warned before switching, a linked guest
 * who switches without a warning, and calls that fail before login, on an unavailable channel, on
 * a cancelled screen, without Play services and offline.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import api.RequestListener;
import app.GameSdk;
import app.res.AppStrings;

import com.google.android.gms.common.GoogleApiAvailability;

import dialog.MessageDialog;
import entity.User;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/** switchAccount / loginAccount through each channel, linkAccount, bound accounts and refreshUser. */
public class SwitchLinkTest extends AccountTestCase {
    /**
     * Request codes that answerSignIn checks against the screen the SDK starts for channels 3 and
     * 4.
     */
    private static final int GOOGLE_SIGN_IN = 100001;
    private static final int FACEBOOK_LOGIN = 64206;

    private final GameSdk sdk = GameSdk.getInstance();

    /**
     * Counts the event on its own or with a ":" suffix: "onLoginFailed:1018" counts for
     * "onLoginFailed", but "onLoginSuccessWaitForNetwork" does not count for "onLoginSuccess".
     */
    private int count(String event) {
        int n = 0;
        for (String e : listener.events) {
            n += e.equals(event) || e.startsWith(event + ":") ? 1 : 0;
        }
        return n;
    }

    /**
     * logins is a running total, e.g. 2 after the guest login and one switch. Any failure ends the
     * wait, and the assertion then prints the events.
     */
    private User awaitLogin(int logins) {
        waitFor(() -> count("onLoginSuccess") == logins || listener.heard("onLoginFailed"));
        assertEquals(listener.events.toString(), logins, count("onLoginSuccess"));
        return listener.user;
    }

    @Test
    public void unboundGuestIsWarnedThenSwitchesThroughEachChannel() {
        // loginGuest waits for the bound accounts, so the SDK knows the guest has none and shows
        // the warning.
        User guest = loginGuest();
        assertEquals(1, guest.getAccountType());

        sdk.switchAccount(activity, 3);
        confirmWarning();
        signInOk(GOOGLE_SIGN_IN);
        User google = awaitLogin(2);
        assertEquals(3, google.getAccountType());
        assertFalse(guest.getUid().equals(google.getUid()));

        // Not a guest: no warning.
        sdk.loginAccount(activity, 4);
        signInOk(FACEBOOK_LOGIN);
        assertEquals(4, awaitLogin(3).getAccountType());

        // Channel 8 completes with no sign-in screen to answer.
        sdk.switchAccount(activity, 8);
        assertEquals(8, awaitLogin(4).getAccountType());

        sdk.switchAccount(activity, 1);
        User again = awaitLogin(5);
        assertEquals(1, again.getAccountType());
        // Switching back to channel 1 returns the same guest, since the device uid is unchanged.
        assertEquals(guest.getUid(), again.getUid());
        assertEquals(again.getToken(), UserStore.getLoginUser().getToken());
    }

    @Test
    public void linkedGuestSwitchesWithoutWarning() {
        User guest = initAndLogin();
        sdk.linkAccount(activity, 3);
        signInOk(GOOGLE_SIGN_IN);
        waitFor(() -> listener.heard("onLinkSuccess") || listener.heard("onLinkFailed"));
        assertTrue(listener.events.toString(), listener.heard("onLinkSuccess"));
        assertEquals(guest.getUid(), sdk.getCurrentUid());

        // The same Google account can't be bound twice.
        sdk.linkAccount(activity, 3);
        signInOk(GOOGLE_SIGN_IN);
        waitFor(() -> listener.heard("onLinkFailed"));

        // No warning is confirmed here: the linked guest switches straight away, and it now has
        // two bound accounts.
        sdk.switchAccount(activity, 1);
        assertEquals(guest.getUid(), awaitLogin(2).getUid());
        assertEquals(2, awaitBoundAccounts().size());
        assertFalse(sdk.hasNoBoundAccount());

        sdk.switchAccount(activity, 4);
        // Gives any warning 200 ms to appear before checking that none did.
        settle(200);
        assertNull(showing(MessageDialog.class));
        signInOk(FACEBOOK_LOGIN);
        assertEquals(4, awaitLogin(3).getAccountType());

        AtomicReference<Object> refreshed = new AtomicReference<>();
        String oldToken = sdk.getCurrentUser().getToken();
        sdk.refreshUser(listenerOf(refreshed));
        waitFor(() -> refreshed.get() != null);
        assertFalse(oldToken.equals(((User) refreshed.get()).getToken()));
        assertEquals(((User) refreshed.get()).getToken(), UserStore.getLoginUser().getToken());
    }

    @Test
    public void cancelledUnavailableOfflineAndLoggedOutCallsFail() throws Exception {
        initSdk();
        AtomicReference<Object> result = new AtomicReference<>();
        // Before login, refreshUser and linkAccount both fail with -1 within the call.
        sdk.refreshUser(listenerOf(result));
        assertEquals(-1, result.get());
        sdk.linkAccount(activity, 3);
        assertTrue(listener.events.toString(), listener.events.contains("onLinkFailed:-1"));

        GameSdk.getInstance().login(activity, true);
        awaitLogin(1);
        // Bound accounts are awaited so that the switch below shows the warning.
        awaitBoundAccounts();
        sdk.switchAccount(activity, 5);
        confirmWarning();
        waitFor(() -> listener.heard("onLoginFailed"));
        // Channel 5 fails with -1 and the channelUnavailable message.
        assertEquals("onLoginFailed:-1", listener.events.get(listener.events.size() - 1));
        assertEquals(activity.getString(AppStrings.channelUnavailable), listener.message);

        sdk.linkAccount(activity, 4);
        // A cancelled screen fails with 1018 for both link and switch, and the guest stays logged
        // in.
        answerSignIn(FACEBOOK_LOGIN, Activity.RESULT_CANCELED, null);
        waitFor(() -> listener.events.contains("onLinkFailed:1018"));

        sdk.switchAccount(activity, 3);
        confirmWarning();
        answerSignIn(GOOGLE_SIGN_IN, Activity.RESULT_CANCELED, null);
        waitFor(() -> listener.events.contains("onLoginFailed:1018"));
        assertEquals(1, sdk.getCurrentUser().getAccountType());

        // Play services missing (1): Google and Play Games logins fail.
        GoogleApiAvailability.setLocalStatusCode(1);
        sdk.switchAccount(activity, 3);
        confirmWarning();
        // Counts are awaited because the earlier failures stay in the list.
        waitFor(() -> count("onLoginFailed:1006") == 1);
        sdk.switchAccount(activity, 8);
        confirmWarning();
        waitFor(() -> count("onLoginFailed:1006") == 2);
        GoogleApiAvailability.setLocalStatusCode(0);

        network(false);
        sdk.switchAccount(activity, 3);
        sdk.linkAccount(activity, 3);
        // Both offline calls fail with -3 within the call, before any warning, so there is nothing
        // to confirm.
        assertTrue(listener.events.toString(), listener.events.contains("onLoginFailed:-3"));
        assertTrue(listener.events.toString(), listener.events.contains("onLinkFailed:-3"));
        // Restores the shared monitor's network state for later tests.
        network(true);
    }

    /** A listener that keeps the result, or the failure code. */
    private static RequestListener listenerOf(AtomicReference<Object> result) {
        return new RequestListener() {
            @Override
            public void onSuccess(Object value) {
                result.set(value);
            }

            @Override
            public void onFailed(int code, String message) {
                // Failures are kept as Integer codes, which the assertions compare with boxed ints
                // such as -1.
                result.set(code);
            }
        };
    }
}
