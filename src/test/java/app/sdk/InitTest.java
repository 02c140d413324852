/*
 * Drives GameSdk.init against the test server. Bad parameters are refused before any listener
 * call. A launch with the server stopped still succeeds from the init config shipped with the app.
 * Once the network comes back, the SDK fetches the server's init config. The return of the network
 * is simulated by calling the connectivity callback that NetworkMonitor holds, read by reflection.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import app.GameSdk;
import app.NetworkMonitor;
import app.settings.SdkSettings;
import entity.InitParams;

import java.lang.reflect.Field;

import org.junit.Test;

import server.SdkServer;
import testing.SdkTestCase;

public class InitTest extends SdkTestCase {

    @Test
    public void initRefusesBadParamsSucceedsFromTheShippedConfigAndAsksTheServerWhenItAnswers() throws Exception {
        GameSdk sdk = GameSdk.getInstance();
        // Null params and params without an app key both throw at once, and neither call reaches
        // the listener.
        assertThrows(IllegalArgumentException.class, () -> sdk.init(activity, null, listener));
        assertThrows(IllegalArgumentException.class,
                () -> sdk.init(activity, new InitParams.Builder().setAppId(SdkServer.APP_ID).build(), listener));
        assertTrue(listener.events.isEmpty());

        // A first launch: the init config shipped in sdk_config lets init succeed while the server is away.
        server.setSetting("googleStoreScore", 4.5);
        server.stop();
        try {
            sdk.init(activity, new InitParams.Builder().setAppId(SdkServer.APP_ID).setAppKey(SdkServer.APP_KEY).build(), listener);
            waitFor(() -> listener.heard("onInitSuccess") || listener.heard("onInitFailed"));
            assertEquals("[onInitSuccess]", listener.events.toString());
            // A score of 0 rather than the server's 4.5 shows that the config in use came from the
            // app, not from the stopped server.
            assertEquals(0, SdkSettings.getInstance().getInitConfig().getGoogleStoreScore(), 0);
        } finally {
            // The server is one static instance shared by every test in the JVM, so it is
            // restarted even if an assertion fails.
            server.start();
        }

        // Back online, init asks the server again: /init/initConfig_<appId>_<platformId>.json.
        Field field = NetworkMonitor.class.getDeclaredField("callback");
        field.setAccessible(true);
        ((ConnectivityManager.NetworkCallback) field.get(NetworkMonitor.getInstance()))
                .onAvailable(((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetwork());
        waitFor(() -> SdkSettings.getInstance().getInitConfig().getGoogleStoreScore() == 4.5);
        // The server's config also brings the customer service URL, here the server's base URL
        // plus /customer.
        assertEquals(server.getBaseUrl() + "/customer", SdkSettings.getInstance().getCustomerServiceUrl());
    }
}
