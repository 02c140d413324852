/*
 * Sets the test server's loginMode to 1 once for the class, so logins here use the local Play
 * Games player that AccountTestCase creates for each test, giving account type 8 and profile ids
 * that start with "player-". The first test walks the whole deletion flow: confirmation, the
 * email-code dialog, the three-step agreement dialog opened from its link, the 60-second resend
 * countdown, code submission, the result dialog and onDeleted. The second covers deletion without
 * a login and a deletion the server refuses.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import api.RequestListener;
import app.GameSdk;
import app.res.AppStrings;
import app.res.ViewIds;
import dialog.EmailCodeDialog;
import dialog.MessageDialog;
import dialog.StepDialog;
import entity.Profile;
import entity.User;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** With the console's login mode 1 the login rule signs in through Play Games; queryProfile; deleteAccount. */
public class PlayGamesDeleteTest extends AccountTestCase {

    private final GameSdk sdk = GameSdk.getInstance();

    @BeforeClass
    public static void playGamesLoginMode() {
        server.setSetting("loginMode", 1);
    }

    /**
     * Returns the confirmation dialog so a caller can tell it apart from the next MessageDialog,
     * which showing() would also match.
     */
    private MessageDialog confirmDeletion() {
        sdk.deleteAccount(activity);
        MessageDialog confirm = awaitDialog(MessageDialog.class);
        click(confirm, ViewIds.messageConfirmButton);
        return confirm;
    }

    @Test
    public void playGamesLoginProfileAndAccountDeletion() {
        User user = initAndLogin();
        assertEquals(8, user.getAccountType());
        // Holds the Profile or, on failure, the Integer code. Either one ends the wait, and a code
        // makes the cast below throw.
        AtomicReference<Object> profile = new AtomicReference<>();
        sdk.queryProfile(activity, new RequestListener() {
            @Override public void onSuccess(Object result) { profile.set(result); }
            @Override public void onFailed(int code, String message) { profile.set(code); }
        });
        waitFor(() -> profile.get() != null);
        assertTrue(((Profile) profile.get()).getId().startsWith("player-"));

        confirmDeletion();
        EmailCodeDialog dialog = awaitDialog(EmailCodeDialog.class);
        ((EditText) dialog.findViewById(ViewIds.deleteEmailInput)).setText("player@example.com");
        ((CheckBox) dialog.findViewById(ViewIds.deleteAgreeCheckBox)).setChecked(true);
        click(dialog, ViewIds.deleteGetCodeButton);
        // The server keeps the code it sent for each address, and the button stays disabled while
        // the resend countdown runs.
        waitFor(() -> server.getEmailCode("player@example.com") != null);
        TextView getCode = dialog.findViewById(ViewIds.deleteGetCodeButton);
        waitFor(() -> !getCode.isEnabled());
        // The terms link walks through the three agreement steps; each of the first two needs its box ticked.
        TextView link = dialog.findViewById(ViewIds.deleteLinkText);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        StepDialog steps = awaitDialog(StepDialog.class);
        TextView next = steps.findViewById(ViewIds.stepConfirmButton);
        CheckBox tick = steps.findViewById(ViewIds.stepAgreeCheckBox);
        // The same confirm button and checkbox serve every step, and the button starts disabled on
        // each one. Unticking first makes setChecked(true) a real change, so the agree listener
        // fires even if the box kept the last step's tick.
        for (int step = 1; step <= 2; step++) {
            assertFalse(next.isEnabled());
            tick.setChecked(false);
            tick.setChecked(true);
            next.performClick();
        }
        // The third step needs no tick, and one more click closes the dialog.
        assertEquals(activity.getString(AppStrings.stepThreeTitle), text(steps, ViewIds.stepTitle));
        next.performClick();
        assertFalse(steps.isShowing());
        // The resend countdown gives the button back after 60 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isEnabled());
        ((EditText) dialog.findViewById(ViewIds.deleteCodeInput)).setText(server.getEmailCode("player@example.com"));
        click(dialog, ViewIds.deleteSubmitButton);
        // The confirmation dialog is also a MessageDialog, so the wait matches on the result
        // title.
        waitFor(() -> showing(MessageDialog.class) != null
                && activity.getString(AppStrings.deletionResultTitle).equals(text(showing(MessageDialog.class), ViewIds.messageTitle)));
        click(showing(MessageDialog.class), ViewIds.messageConfirmButton);
        waitFor(() -> listener.heard("onDeleted"));
        // Deletion clears both the user in memory and the stored session.
        assertNull(sdk.getCurrentUser());
        assertNull(UserStore.getLoginUser());
    }

    @Test
    public void refusedDeletionShowsItsReason() {
        initSdk();
        sdk.deleteAccount(activity);
        assertEquals(activity.getString(AppStrings.not_logged_in), ShadowToast.getTextOfLatestToast());

        sdk.login(activity, true);
        waitFor(() -> listener.heard("onLoginSuccess"));
        // The server will refuse deletion for this uid with code 1019.
        server.refuseDeletion(sdk.getCurrentUid(), 1019);
        MessageDialog confirm = confirmDeletion();
        // showing() returns the newest MessageDialog that is showing, so waiting for one other
        // than the confirmation catches the refusal.
        waitFor(() -> showing(MessageDialog.class) != null && showing(MessageDialog.class) != confirm);
        // The refusal text is the string for that code, and the user stays logged in.
        assertEquals(activity.getString(AppStrings.delete_failed_1019), text(showing(MessageDialog.class), ViewIds.messageText));
        assertTrue(sdk.getCurrentUser() != null);
    }

    private static String text(android.app.Dialog dialog, int viewId) {
        // String.valueOf turns a null text into "null" rather than throwing.
        return String.valueOf(((TextView) dialog.findViewById(viewId)).getText());
    }
}
