package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import api.SdkListener;
import app.GameSdk;
import app.device.ConfigReader;
import app.tracking.PurchaseInfo;
import cn.thinkingdata.analytics.TDAnalytics;
import entity.User;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import server.SdkServer;

/**
 * Base of the SDK's tests: the server stand-in on 127.0.0.1 (one per test JVM; surefire forks a JVM per class), an
 * online device, a started Activity and a listener that records what the SDK tells the game.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected static SdkServer server;
    protected Activity activity;
    protected final Recorder listener = new Recorder();

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new SdkServer();
            server.start();
        }
    }

    @Before
    public void openActivity() {
        setOnline(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** Runs the main looper until the condition holds (worker threads and the server answer meanwhile). */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Lets pending main-looper work and short worker tasks run for a while. */
    protected static void settle(long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Init, then the server's init config: the one shipped in sdk_config lets init succeed at once and the server's
     * comes after (it is stored once it is in use), so that it doesn't replace what a test sets later.
     */
    protected void initSdk() {
        boolean asked = serverConfigArrived();
        GameSdk.getInstance().init(activity, listener);
        waitFor(() -> listener.heard("onInitSuccess") || listener.heard("onInitFailed"));
        assertTrue(listener.events.toString(), listener.heard("onInitSuccess"));
        if (!asked) {
            waitFor(() -> !TextUtils.isEmpty(ConfigReader.getString("sf.init.config")));
        }
    }

    /** Whether the SDK (one per JVM) has had the server's init config in an earlier init. */
    private static boolean serverConfigArrived() {
        try {
            Field field = GameSdk.class.getDeclaredField("configRequested");
            field.setAccessible(true);
            return field.getBoolean(GameSdk.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The properties of each event of this name that the ThinkingData stand-in got, oldest first. */
    protected static List<JSONObject> thinkingDataEvents(String name) {
        List<JSONObject> found = new ArrayList<>();
        for (Pair<String, JSONObject> event : TDAnalytics.getTrackedEvents()) {
            if (event.first.equals(name)) {
                found.add(event.second);
            }
        }
        return found;
    }

    /** Init, then the login rule with a silent guest login; returns the logged-in user. */
    protected User initAndLogin() {
        initSdk();
        GameSdk.getInstance().login(activity, true);
        waitFor(() -> listener.heard("onLoginSuccess") || listener.heard("onLoginFailed"));
        assertTrue(listener.events.toString(), listener.heard("onLoginSuccess"));
        return listener.user;
    }

    /** Records each call of the game's SdkListener as "name" or "name:code". */
    public static class Recorder implements SdkListener {
        public final List<String> events = new CopyOnWriteArrayList<>();
        public volatile User user;
        public volatile PurchaseInfo purchase;
        public volatile String message;

        public boolean heard(String name) {
            for (String event : events) {
                if (event.equals(name) || event.startsWith(name + ":")) {
                    return true;
                }
            }
            return false;
        }

        private void failure(String name, int code, String message) {
            this.message = message;
            events.add(name + ":" + code);
        }

        @Override public void onInitSuccess() { events.add("onInitSuccess"); }
        @Override public void onInitFailed(int code, String message) { failure("onInitFailed", code, message); }
        @Override public void onLoginSuccess(User user) { this.user = user; events.add("onLoginSuccess"); }
        @Override public void onLoginSuccessWaitForNetwork(User user) { this.user = user; events.add("onLoginSuccessWaitForNetwork"); }
        @Override public void onLoginFailed(int code, String message) { failure("onLoginFailed", code, message); }
        @Override public void onLinkSuccess(User user) { this.user = user; events.add("onLinkSuccess"); }
        @Override public void onLinkFailed(int code, String message) { failure("onLinkFailed", code, message); }
        @Override public void onLogout() { events.add("onLogout"); }
        @Override public void onDeleted() { events.add("onDeleted"); }
        @Override public void onExitGame() { events.add("onExitGame"); }
        @Override public void onPaymentSuccess(PurchaseInfo info) { this.purchase = info; events.add("onPaymentSuccess"); }
        @Override public void onPaymentFailed(int code, String message) { failure("onPaymentFailed", code, message); }
    }
}
