/*
 * Runs the sample game end to end on a Robolectric device. main starts SdkServer, runs this
 * class's one test through JUnit, prints each failure trace, stops the server and exits. The test
 * marks the active network as online over Wi-Fi and creates GameActivity. It then drives the main
 * looper until GameActivity sets its static finished flag, and prints the static heard list that
 * the activity's listener fills.
 */
package example;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import server.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example host: starts the server stand-in, lets Robolectric start the app from the manifest
 * (so SFApplication runs), opens GameActivity, which calls GameSdk.init and login, and prints what
 * the listener hears.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    public static void main(String[] args) throws Exception {
        SdkServer server = new SdkServer();
        server.start();
        // The @RunWith annotation makes JUnit run the test under RobolectricTestRunner. The server
        // therefore stays up for the whole test.
        Result result = JUnitCore.runClasses(ExampleHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The server is stopped only after every test has returned. Any request the SDK makes
        // during the run finds it listening.
        server.stop();
        // Robolectric leaves a non-daemon thread behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        System.out.println("[host] application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // The device is online over Wi-Fi.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Code that asks ConnectivityManager for the active network's capabilities now sees
        // internet access over Wi-Fi, so the SDK takes the device as online.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        // setup drives the activity through create, start and resume. onCreate is where
        // GameSdk.init begins.
        Robolectric.buildActivity(GameActivity.class).setup();
        long deadline = System.currentTimeMillis() + 30000;
        // The wait ends on the first callback that sets finished, or after 30000 ms. Reaching the
        // deadline does not fail the test; the host just prints whatever was heard by then.
        while (!GameActivity.finished && System.currentTimeMillis() < deadline) {
            // idle runs the tasks posted to the main looper, which delivers callbacks that are
            // posted to the main thread. The 50 ms sleep gives background work time between
            // passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("[host] the listener heard: " + GameActivity.heard);
    }
}
