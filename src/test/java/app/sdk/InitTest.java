package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.GameSdk;
import app.settings.SdkSettings;
import entity.InitParams;

import org.junit.Test;

import server.SdkServer;
import testing.SdkTestCase;

public class InitTest extends SdkTestCase {

    @Test
    public void initFailsOnBadParamsOrWithoutTheServerAndSucceedsOnceTheServerAnswers() throws Exception {
        GameSdk sdk = GameSdk.getInstance();
        assertThrows(IllegalArgumentException.class, () -> sdk.init(activity, null, listener));
        assertThrows(IllegalArgumentException.class,
                () -> sdk.init(activity, new InitParams.Builder().setAppId(SdkServer.APP_ID).build(), listener));
        assertTrue(listener.events.isEmpty());

        server.stop();
        try {
            sdk.init(activity, listener);
            waitFor(() -> listener.heard("onInitFailed"));
            assertFalse(listener.heard("onInitSuccess"));
        } finally {
            server.start();
        }

        listener.events.clear();
        sdk.init(activity, new InitParams.Builder().setAppId(SdkServer.APP_ID).setAppKey(SdkServer.APP_KEY).build(), listener);
        waitFor(() -> listener.heard("onInitSuccess") || listener.heard("onInitFailed"));
        assertEquals("[onInitSuccess]", listener.events.toString());
        // The init config comes from the server's /init/initConfig_<appId>_<platformId>.json.
        waitFor(() -> SdkSettings.getInstance().getInitConfig() != null);
        assertEquals(server.getBaseUrl() + "/customer", SdkSettings.getInstance().getCustomerServiceUrl());
    }
}
