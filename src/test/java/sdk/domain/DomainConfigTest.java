/*
 * Tests how the SDK finds its API domains and routes signed requests. The domain config comes
 * first from the sdk_config shipped in the app, then from the domain URL it names. Tests swap in
 * their own DomainConfig with useDomains, whose base URLs are a closed port, the shared server or
 * a local HttpServer. call turns a ResultCallback into a {code, value} pair, so failures compare
 * by code: -3 for transport, -4 for parse, and the server's own codes. Before each test, the app
 * id and key are set to the ones the server checks signs with.
 */
package sdk.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.GameSdk;
import app.SdkHelper;
import app.api.ResultCallback;
import app.api2.TestApi;
import app.api2.UserApi;
import app.remoteconfig.SdkConfig;
import app.settings.SdkSettings;
import app.store.DomainConfig;
import app.store.ServerUrls;
import entity.InitParams;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import server.SdkServer;
import testing.SdkTestCase;

public class DomainConfigTest extends SdkTestCase {

    @Before
    public void signAsTheServersApp() {
        SdkSettings.getInstance().setInitParams(
                new InitParams.Builder().setAppId(SdkServer.APP_ID).setAppKey(SdkServer.APP_KEY).build());
    }

    @Test
    public void domainConfigComesFromSdkConfigThenFromTheDomainUrl() {
        DomainConfig embedded = SdkHelper.fetchDomainConfig();
        // The shipped config names id1 as current, and its API URL is the test server's base URL.
        assertEquals("id1", embedded.getId());
        // gameServerIp sits beside the domains in sdkDomainDetail and is not a domain.
        assertEquals(Collections.singleton("id1"), embedded.getDomains().keySet());
        assertEquals(server.getBaseUrl(), embedded.getCurrentDomain().getApiUrl());
        assertEquals("127.0.0.1", SdkSettings.getInstance().getGameServerIp());

        AtomicReference<Object> heard = new AtomicReference<>();
        // The loaded config comes back through the callback later, so the test waits until it is
        // set.
        SdkDomainManager.loadDomainConfig(heard::set);
        waitFor(() -> heard.get() != null);
        DomainConfig loaded = (DomainConfig) heard.get();
        // The order id1 then id2 is checked as well as the set.
        assertEquals(Arrays.asList("id1", "id2"), Arrays.asList(loaded.getDomains().keySet().toArray()));
        assertEquals(server.getBaseUrl(), SdkSettings.getInstance().getApiConfig().getApiUrl());
        // Cached, it wins over sdk_config at the next start.
        waitFor(() -> SdkHelper.fetchDomainConfig().getDomains().size() == 2);
    }

    @Test
    public void aFailedDomainRoutesToTheNextAndSignedRequestsThenReachTheServer() throws Exception {
        // id1, the current domain, points at a closed port; id2 points at the server.
        DomainConfig config = useDomains("http://127.0.0.1:" + freePort(), server.getBaseUrl());

        // A signed POST to the unreachable domain: the caller hears the transport failure code.
        assertEquals(-3, call(UserApi::requestInitLog)[0]);
        // The final failure starts the route probes; the domain that answers becomes current.
        waitFor(() -> server.getBaseUrl().equals(SdkSettings.getInstance().getApiConfig().getApiUrl()));
        assertEquals(server.getBaseUrl(), config.getCurrentDomain().getApiUrl());

        // Once routed, the server answers with code 0 and a time in milliseconds within a minute
        // of this clock.
        Object[] answered = call(TestApi::getServerTime);
        assertEquals(0, answered[0]);
        assertTrue(Math.abs((Long) answered[1] - System.currentTimeMillis()) < 60000);

        // A wrong app key breaks the sign: the server refuses and the caller hears its code.
        SdkSettings.getInstance().setInitParams(new InitParams.Builder().setAppId(SdkServer.APP_ID).setAppKey("other").build());
        // Code 1 is the server's refusal, passed to onFailed as is, unlike the negative transport
        // and parse codes.
        assertEquals(1, call(TestApi::getServerTime)[0]);
    }

    @Test
    public void anEmptySuccessIsAParseFailureAndAnErrorStatusIsReportedWithItsBody() throws Exception {
        // Port 0 picks a free port. /test/uid answers with an empty 200, and every other path gets
        // 404 with the 4-byte body "gone".
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", exchange -> {
            boolean probe = exchange.getRequestURI().getPath().equals("/test/uid");
            // A length of -1 sends no body; 4 is the length of "gone".
            exchange.sendResponseHeaders(probe ? 200 : 404, probe ? -1 : 4);
            if (!probe) {
                exchange.getResponseBody().write("gone".getBytes());
            }
            exchange.close();
        });
        plain.start();
        try {
            useDomains("http://127.0.0.1:" + plain.getAddress().getPort());
            // The empty 200 reaches the parser (-4) rather than failing as a transport error.
            assertEquals(-4, call(TestApi::getServerTime)[0]);

            assertEquals(-3, call(UserApi::requestInitLog)[0]);
            // The 404 reaches ThinkingData as an sdk_http_end event, which may come after the
            // callback, hence the wait.
            waitFor(() -> httpEnd(404) != null);
            assertEquals("gone", httpEnd(404).optString("http_result"));
        } finally {
            plain.stop(0);
        }
    }

    @Test
    public void initEndsInFailureWhenEveryDomainConfigSourceFails() throws Exception {
        SdkConfig store = SdkSettings.getInstance().getSdkConfig();
        // With no embedded detail, both sources on closed ports, and the cached domain and API
        // configs cleared, init has no domain to use.
        Object detail = field(store, "sdkDomainDetail", null);
        Object sources = field(store, "sdkDomainConfig", new JSONObject()
                .put("id1", "http://127.0.0.1:" + freePort() + SdkServer.DOMAIN_PATH)
                .put("id2", "http://127.0.0.1:" + freePort() + SdkServer.DOMAIN_PATH).toString());
        field(SdkSettings.getInstance(), "domainConfig", null);
        SdkSettings.getInstance().setApiConfig(null);
        try {
            GameSdk.getInstance().init(activity, listener);
            waitFor(() -> listener.heard("onInitFailed") || listener.heard("onInitSuccess"));
            assertTrue(listener.events.toString(), listener.heard("onInitFailed"));
            assertFalse(listener.heard("onInitSuccess"));
        } finally {
            // The SdkConfig instance stays in use by later tests in this JVM, so its two fields
            // are put back.
            field(store, "sdkDomainDetail", detail);
            field(store, "sdkDomainConfig", sources);
        }
    }

    /** The first sdk_http_end event with the given status that ThinkingData got, or null. */
    private static JSONObject httpEnd(int code) {
        // The events are scanned oldest first, so the earliest match with that status wins.
        for (JSONObject event : thinkingDataEvents("sdk_http_end")) {
            if (event.optInt("http_code") == code) {
                return event;
            }
        }
        return null;
    }

    /** {code, value} of one API call; code 0 on success. */
    private static Object[] call(Consumer<ResultCallback> api) {
        Object[] result = new Object[2];
        api.accept(new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object value) {
                // The value is stored before the code because waitFor stops as soon as result[0]
                // is non-null; on failure result[1] stays null.
                result[1] = value;
                result[0] = 0;
            }

            @Override
            public void onFailed(int code, String message) {
                result[0] = code;
            }
        });
        // Blocks while spinning the main looper, so callbacks posted to it still run.
        waitFor(() -> result[0] != null);
        return result;
    }

    /** Makes domains id1, id2... at these base URLs the SDK's domain config, with id1 current. */
    private static DomainConfig useDomains(String... bases) throws Exception {
        // LinkedHashMap keeps id1, id2 and so on in argument order, which the current-domain and
        // next-domain checks rely on.
        Map<String, ServerUrls> domains = new LinkedHashMap<>();
        for (int i = 0; i < bases.length; i++) {
            domains.put("id" + (i + 1), urls(bases[i]));
        }
        DomainConfig config = new DomainConfig("id1", null);
        config.setDomains(domains);
        SdkSettings.getInstance().setDomainConfig(config);
        return config;
    }

    private static ServerUrls urls(String base) throws Exception {
        // All four URL kinds point at the same base, so any request made through the domain
        // reaches that server.
        return new ServerUrls(new JSONObject().put("apiUrl", base).put("imgUrl", base).put("fileUrl", base)
                .put("customerUrl", base));
    }

    /** A port nothing listens on. */
    private static int freePort() throws Exception {
        // The port is freed when the socket closes, so nothing listens on it, though another
        // process could take it meanwhile.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Sets a private field and returns its former value. */
    private static Object field(Object target, String name, Object value) throws Exception {
        // getDeclaredField looks only in the object's own class, not its superclasses, so the
        // field must be declared there.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(target);
        field.set(target, value);
        return old;
    }
}
