/*
 * Checks the SDK once the host application has started it: the application is the SDK's
 * SFApplication, the test activity is current, and init plus a silent guest login give a user. It
 * also checks the version, the platform name and a stable device id, and that debug and test modes
 * also switch Logger. Network state listeners must hear loss and return until they are removed or
 * the SDK is destroyed. Network changes are made by setting Robolectric's capabilities with
 * setOnline and then calling the connectivity callback held by NetworkMonitor.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.text.TextUtils;

import api.NetworkStateListener;
import app.GameSdk;
import app.NetworkMonitor;
import com.sf.sdk.app.SFApplication;
import log.Logger;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testing.SdkTestCase;

public class StartTest extends SdkTestCase {

    @Test
    public void hostStartsTheSdkAndInitLoginsAGuest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SFApplication);
        assertEquals(activity, GameSdk.getInstance().getCurrentActivity());
        // initAndLogin fails the test unless onLoginSuccess comes; the non-empty uid checks the
        // user it handed back.
        assertTrue(initAndLogin().getUid().length() > 0);
    }

    @Test
    public void sdkTellsItsVersionPlatformAndIdsAndTakesDebugAndTestModes() {
        GameSdk sdk = GameSdk.getInstance();
        assertEquals("1.0.0", sdk.getSdkVersion());
        assertEquals("Google", sdk.getPlatformName());
        String deviceId = sdk.getDeviceID();
        assertFalse(TextUtils.isEmpty(deviceId));
        // A second call gives the same value, so the id is stable across calls.
        assertEquals(deviceId, sdk.getDeviceID());
        // The start fetches the advertising id on a worker thread.
        waitFor(() -> !TextUtils.isEmpty(sdk.getAdvertisingId()));

        sdk.setDebugMode(true);
        sdk.setTestMode(true);
        // Debug mode also sets Logger.debugEnabled, and turning debug mode off clears it again.
        assertTrue(sdk.isDebugMode() && sdk.isTestMode() && Logger.debugEnabled);
        sdk.setDebugMode(false);
        sdk.setTestMode(false);
        assertFalse(sdk.isDebugMode() || sdk.isTestMode() || Logger.debugEnabled);
    }

    @Test
    public void networkStateListenersHearChangesUntilRemovedOrDestroyed() throws Exception {
        initSdk();
        GameSdk sdk = GameSdk.getInstance();
        assertTrue(sdk.isNetworkAvailable());
        List<String> heard = new CopyOnWriteArrayList<>();
        // first records connection and type, second only connection, so any "second:" entry after
        // removal shows it was still called.
        NetworkStateListener first = (connected, type) -> heard.add("first:" + connected + ":" + type);
        NetworkStateListener second = (connected, type) -> heard.add("second:" + connected);
        sdk.addNetworkStateListener(first);
        sdk.addNetworkStateListener(second);

        ConnectivityManager.NetworkCallback callback = connectivityCallback();
        Network network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetwork();
        try {
            // Robolectric may add calls of its own when the capabilities change: wait for the states, not a count.
            setOnline(false);
            callback.onLost(network);
            // With no capabilities the type reported is NONE, and with setOnline's WIFI transport
            // it is WIFI.
            waitFor(() -> heard.contains("first:false:NONE") && heard.contains("second:false"));
            assertFalse(sdk.isNetworkAvailable());

            sdk.removeNetworkStateListener(second);
            heard.clear();
            setOnline(true);
            callback.onAvailable(network);
            waitFor(() -> heard.contains("first:true:WIFI"));
            assertTrue(sdk.isNetworkAvailable());
            // Checked only after first has heard the change, since both listeners would be told of
            // the same change.
            assertFalse(heard.toString(), heard.contains("second:true"));

            sdk.destroy();
            heard.clear();
            setOnline(false);
            callback.onLost(network);
            // After destroy there is no event to wait for, so the test lets 200 ms of work run and
            // then expects silence.
            settle(200);
            assertTrue(heard.toString(), heard.isEmpty());
        } finally {
            // The monitor and its state outlive this test in the JVM, so the device is put back
            // online and the callback told, even on failure.
            setOnline(true);
            callback.onAvailable(network);
            settle(100);
        }
    }

    /**
     * The connectivity callback NetworkMonitor registered with ConnectivityManager at the start. Robolectric's
     * ShadowConnectivityManager forgets registered callbacks after each test while the monitor stays started in this
     * JVM, so the callback is taken from the monitor itself.
     */
    private static ConnectivityManager.NetworkCallback connectivityCallback() throws Exception {
        Field field = NetworkMonitor.class.getDeclaredField("callback");
        field.setAccessible(true);
        return (ConnectivityManager.NetworkCallback) field.get(NetworkMonitor.getInstance());
    }
}
