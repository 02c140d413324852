package app.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;

import app.GameSdk;
import app.NetworkMonitor;
import app.device.DeviceInfo;
import app.res.ViewIds;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;

import dialog.MessageDialog;
import entity.User;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import testing.SdkTestCase;

/** Steps the account tests share: dialogs, sign-in screens and the network the SDK watches. */
abstract class AccountTestCase extends SdkTestCase {

    /** Each test is a new device with its own guest, Google account and Play Games player (the server lives as long as the JVM). */
    @Before
    public void newDevice() {
        String id = UUID.randomUUID().toString();
        DeviceInfo.setTempUid("guest-" + id);
        GoogleSignIn.setLocalAccount(new GoogleSignInAccount("google-" + id, "Google " + id, id + "@localhost", "id-token", null));
        PlayGames.setLocalPlayer(new Player("player-" + id, "Player " + id, null), "auth-code-" + id);
    }

    /** Init and the silent guest login, once the guest's bound accounts are known. */
    User loginGuest() {
        User guest = initAndLogin();
        awaitBoundAccounts();
        return guest;
    }

    static List awaitBoundAccounts() {
        AtomicReference<Object> bound = new AtomicReference<>();
        GameSdk.getInstance().refreshBoundAccounts(list -> bound.set(list == null ? "failed" : list));
        waitFor(() -> bound.get() != null);
        return (List) bound.get();
    }

    /** Confirms the warning a guest with no bound account gets before switching. */
    static void confirmWarning() {
        click(awaitDialog(MessageDialog.class), ViewIds.messageConfirmButton);
    }

    /** The latest showing dialog of the type, once one shows. */
    static <T extends Dialog> T awaitDialog(Class<T> type) {
        waitFor(() -> showing(type) != null);
        return showing(type);
    }

    static <T extends Dialog> T showing(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return type.cast(shown.get(i));
            }
        }
        return null;
    }

    static void click(Dialog dialog, int viewId) {
        dialog.findViewById(viewId).performClick();
    }

    /** Waits for the sign-in screen the SDK starts for a result and answers it. */
    void answerSignIn(int requestCode, int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        org.junit.Assert.assertEquals(requestCode, started.requestCode);
        shadow.receiveResult(started.intent, resultCode, data);
    }

    void signInOk(int requestCode) {
        answerSignIn(requestCode, Activity.RESULT_OK, new Intent());
    }

    /** The device loses or regains its network, as the system tells the SDK's monitor. */
    static void network(boolean online) throws Exception {
        Field field = NetworkMonitor.class.getDeclaredField("callback");
        field.setAccessible(true);
        ConnectivityManager.NetworkCallback callback = (ConnectivityManager.NetworkCallback) field.get(NetworkMonitor.getInstance());
        Network network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getActiveNetwork();
        if (online) {
            callback.onAvailable(network);
        } else {
            callback.onLost(network);
        }
        settle(100);
    }
}
