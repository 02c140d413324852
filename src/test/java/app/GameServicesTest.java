/*
 * Robolectric tests for the GameSdk calls that end at the SDK's server: role submission, feedback,
 * sensitive words and translation, server time, fallback domains and IPs, leaderboards and saved
 * games. Results are checked against what the test server stored. Outcome implements each callback
 * type the SDK uses, so await can start any call and block until one of its methods marks it done.
 * network switches connectivity by reaching NetworkMonitor's private ConnectivityManager and
 * callback through reflection and calling the callback as the system would. Code -1 means no one
 * is logged in, and -3 means a save was made offline.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import api.EventCallback;
import api.GameService;
import api.RequestListener;
import app.device.DeviceInfo;
import app.settings.SdkSettings;
import app.store.DomainConfig;
import app.store.ServerUrls;
import app.tracking.PlayerScore;
import app.tracking.RoleInfo;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import entity.FeedbackReply;
import entity.SensitiveWordResult;
import entity.TranslationResult;
import entity.User;
import playgames.PlayGamesSnapshotProvider;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import testing.SdkTestCase;

/** The GameSdk jobs that end at the SDK's server: role data, feedback, text services, time, fallbacks, ranks, saves. */
public class GameServicesTest extends SdkTestCase {

    private final GameSdk sdk = GameSdk.getInstance();

    @Test
    public void submitUploadsTheRoleAndTheCallbackHearsTheResult() {
        User user = initAndLogin();
        Outcome<Object> outcome = new Outcome<>();
        // Type 2 with role id r1 uploads the role, and the server stores it under the uid, server
        // s1 and r1 with the name Knight.
        sdk.submit(activity, role(2, "r1"), outcome);
        waitFor(() -> outcome.done);
        assertTrue(outcome.ok);
        assertEquals("Knight", server.getRole(user.getUid(), "s1", "r1").optString("roleName"));

        // Type 4 makes the game listener hear onExitGame.
        sdk.submit(activity, role(4, "r1"));
        assertTrue(listener.heard("onExitGame"));
    }

    @Test
    public void submitRefusesWithoutLoginOrValidRoleData() {
        initSdk();
        Outcome<Object> noUser = new Outcome<>();
        sdk.submit(activity, role(2, "r1"), noUser);
        // Without a login the callback fails with -1 during the call itself, which is why there is
        // no wait.
        assertEquals(-1, noUser.code);
        assertFalse(noUser.ok);

        initAndLogin();
        Outcome<Object> badType = new Outcome<>();
        // Type 5 is refused, as is an empty role id; both fail during the call.
        sdk.submit(activity, role(5, "r1"), badType);
        Outcome<Object> noRole = new Outcome<>();
        sdk.submit(activity, role(1, ""), noRole);
        assertTrue(badType.done && !badType.ok && noRole.done && !noRole.ok);
    }

    @Test
    public void feedbackGoesUpAndTheLatestReplyComesBack() throws Exception {
        initSdk();
        Outcome<Object> noUser = new Outcome<>();
        sdk.requestLatestFeedbackReply(noUser);
        assertEquals(-1, noUser.code);

        User user = initAndLogin();
        // The type, rating and text are sent, and the server must accept them.
        Outcome<Object> sent = await(l -> sdk.submitFeedback(1, 4.5f, "Too hard", l));
        assertTrue(sent.ok);
        // A reply the server holds for this uid is what requestLatestFeedbackReply returns next.
        server.replyToFeedback(user.getUid(), "Try the easy mode");
        Outcome<Object> reply = await(sdk::requestLatestFeedbackReply);
        assertEquals("Try the easy mode", ((FeedbackReply) reply.value).getContent());
    }

    @Test
    public void textServicesAndServerTime() {
        initSdk();
        Outcome<Object> check = await(l -> sdk.checkSensitiveWords("a badword here", l));
        SensitiveWordResult words = (SensitiveWordResult) check.value;
        assertEquals(1, words.getStatus());
        // The 7-letter word comes back as 7 asterisks, and status 1 marks that a word was found.
        assertEquals("a ******* here", words.getLastText());

        Outcome<Object> translated = await(l -> sdk.translate("hello", "fr", l));
        assertEquals("fr", ((TranslationResult) translated.value).targetLanguageCode);

        Outcome<Object> empty = new Outcome<>();
        sdk.translate("", "fr", empty);
        Outcome<Object> emptyCheck = new Outcome<>();
        sdk.checkSensitiveWords(null, emptyCheck);
        assertTrue(empty.ok && emptyCheck.ok);
        // Empty text to translate and null text to check both succeed, and the translation's value
        // is null.
        assertNull(empty.value);

        Outcome<Object> time = await(sdk::requestServerTime);
        // The server time must be within a minute of the device clock.
        assertTrue(Math.abs((Long) time.value - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void gameServerFallbacksComeFromTheDomainConfig() throws Exception {
        initSdk();
        // An unknown domain gives back a current one, and passing that back gives a different one:
        // one of the two local hosts the test server lists.
        String current = sdk.getGameServerDomainWhenOtherError("game.example.com");
        String other = sdk.getGameServerDomainWhenOtherError(current);
        assertNotEquals(current, other);
        assertTrue(Arrays.asList("127.0.0.1", "localhost").contains(other));

        String staticUrl = sdk.getGameStaticDomainWhenError("static.example.com");
        // Static domains come back as URLs, so the host is passed on the second call and the hosts
        // are compared.
        String otherStatic = sdk.getGameStaticDomainWhenError(android.net.Uri.parse(staticUrl).getHost());
        assertNotEquals(android.net.Uri.parse(staticUrl).getHost(), android.net.Uri.parse(otherStatic).getHost());

        // For SSL errors and unknown hosts the fallback is an IP list, here just 127.0.0.1.
        assertEquals(Arrays.asList("127.0.0.1"), sdk.getGameServerIpWhenSSLError("game.example.com"));
        assertEquals(Arrays.asList("127.0.0.1"), sdk.getGameServerIpWhenUnknownHost("game.example.com"));

        // Domains named by full URLs: the failing one is left for another host; static URLs that all
        // share the failing host give one of them back. The server's domain config is in use first.
        waitFor(() -> SdkSettings.getInstance().getDomainConfig().getDomains().size() == 2);
        Map<String, ServerUrls> domains = new LinkedHashMap<>();
        domains.put("a", urls("http://game-a.example", "http://static.example/1"));
        domains.put("b", urls("http://game-b.example", "http://static.example/2"));
        DomainConfig config = new DomainConfig("a", null);
        config.setDomains(domains);
        // The hand-made config replaces the server's, with a as the current key.
        SdkSettings.getInstance().setDomainConfig(config);
        // When game-a fails, game-b comes back, since it is the only other game server.
        assertEquals("http://game-b.example", sdk.getGameServerDomainWhenOtherError("http://game-a.example"));
        // Both static URLs share the host static.example, so one of them comes back. get gives up
        // after 10 seconds instead of letting the test hang.
        String sameHost = CompletableFuture.supplyAsync(() -> sdk.getGameStaticDomainWhenError("static.example"))
                .get(10, TimeUnit.SECONDS);
        assertTrue(sameHost.startsWith("http://static.example/"));
    }

    private static ServerUrls urls(String gameServerUrl, String gameStaticUrl) throws Exception {
        // The API, image, file and customer URLs point at the test server; only the game and
        // static URLs differ between entries.
        String base = server.getBaseUrl();
        return new ServerUrls(new JSONObject().put("apiUrl", base).put("imgUrl", base).put("fileUrl", base).put("customerUrl", base)
                .put("gameServerUrl", gameServerUrl).put("gameStaticUrl", gameStaticUrl));
    }

    @Test
    public void scoresArePostedThroughTheGameServiceReportedAndTheBoardReadInRankOrder() {
        initSdk();
        GameService games = sdk.getGameService(activity);
        // Before login the upload fails with -1. The 2 is reported later as group_count.
        assertEquals(-1, await(l -> games.uploadRank(score("Ann", 50), 2, l)).code);

        User ann = initAndLogin();
        // Ann's 50 ranks first as the only score.
        assertEquals(1, ((PlayerScore) await(l -> games.uploadRank(score("Ann", 50), 2, l)).value).getRank());
        sdk.logout(activity);
        // A new temporary uid makes the next guest login a different user, Bob.
        DeviceInfo.setTempUid("guest-bob");
        sdk.login(activity, true);
        waitFor(() -> sdk.getCurrentUid() != null);
        User bob = sdk.getCurrentUser();
        PlayerScore entry = (PlayerScore) await(l -> games.uploadRank(score("Bob", 80), 2, l)).value;
        assertEquals(bob.getUid(), entry.getUid());
        // Bob's 80 takes rank 1 and pushes Ann to rank 2.
        assertEquals(1, entry.getRank());

        // Reads up to 10 entries of the weekly board. It must hold both players, highest score
        // first, with ranks 1 and 2.
        List<?> board = (List<?>) await(l -> games.fetchRankList("weekly", "", 10, System.currentTimeMillis(), l)).value;
        assertEquals(2, board.size());
        PlayerScore first = (PlayerScore) board.get(0);
        PlayerScore second = (PlayerScore) board.get(1);
        assertEquals(Arrays.asList(bob.getUid(), 80L, 1L, ann.getUid(), 50L, 2L), Arrays.asList(
                first.getUid(), first.getScore(), first.getRank(), second.getUid(), second.getScore(), second.getRank()));

        // Each analytics plugin hears Bob's score with the entry's values.
        waitFor(() -> thinkingDataEvents("sdk_submit_player_score").stream().anyMatch(e -> e.optLong("score") == 80
                && e.optInt("group_count") == 2));
        // AppsFlyer is matched on player_id and Firebase on a rank of 1 read as a double;
        // ThinkingData above was matched on score and group_count.
        waitFor(() -> AppsFlyerLib.getInstance().getLoggedEvents().stream().anyMatch(e -> e.first.equals("sdk_submit_player_score")
                && bob.getUid().equals(e.second.get("player_id"))));
        waitFor(() -> FirebaseAnalytics.getInstance(activity).getLoggedEvents().stream().anyMatch(e -> e.first.equals("sdk_submit_player_score")
                && e.second.getDouble("rank") == 1 && "weekly".equals(e.second.getString("leaderboard_id"))));
    }

    @Test
    public void savedGamesGoThroughTheServerAndAnOfflineSaveWaitsForTheNetwork() {
        User user = initAndLogin();
        GameService games = sdk.getGameService(activity);
        // getGameService returns the same provider on every call.
        assertSame(games, sdk.getGameService(activity));
        assertTrue(await(l -> games.writeSnapshot("slot1", "level=3", l)).ok);
        assertEquals("level=3", await(l -> games.readSnapshot("slot1", l)).value);

        // Offline start: the cached user logs in and the save waits until the network is back.
        network(false);
        sdk.login(activity, true);
        // Two onLoginSuccess events: the earlier online login and this offline one.
        waitFor(() -> listener.events.stream().filter(e -> e.equals("onLoginSuccess")).count() == 2);
        Outcome<Object> offline = new Outcome<>();
        games.writeSnapshot("slot2", "level=4", offline);
        waitFor(() -> offline.done);
        // Offline, the write answers -3, and the save is queued rather than lost.
        assertEquals(-3, offline.code);
        network(true);
        // Once the network is back, the queued save reaches the server with no further call.
        waitFor(() -> "level=4".equals(server.getSnapshot(user.getUid(), "slot2")));

        // A save that reaches the server drops the older queued save of the same name.
        network(false);
        // The queued old save has no callback to answer.
        games.writeSnapshot("slot3", "old", null);
        network(true);
        // The fresh save is written while online and succeeds at once.
        assertTrue(await(l -> games.writeSnapshot("slot3", "fresh", l)).ok);
        ((PlayGamesSnapshotProvider) games).markSignedIn();
        // After the cast to PlayGamesSnapshotProvider and markSignedIn, a second of settling gives
        // any queued save its chance to run. slot3 still holding fresh shows the older save was
        // dropped.
        settle(1000);
        assertEquals("fresh", server.getSnapshot(user.getUid(), "slot3"));
    }

    // ---- helpers ----

    private static PlayerScore score(String name, long score) {
        // Every score goes to the weekly board.
        return new PlayerScore.Builder().name(name).rankId("weekly").score(score).build();
    }

    private static RoleInfo role(int type, String roleId) {
        // The role is always in server s1 and named Knight; only the type and role id differ
        // between tests.
        RoleInfo role = new RoleInfo();
        role.setDataType(type);
        role.setServerId("s1");
        role.setRoleId(roleId);
        role.setRoleName("Knight");
        return role;
    }

    private static Outcome<Object> await(java.util.function.Consumer<Outcome<Object>> call) {
        // A fresh Outcome per call, returned once any of its callback methods has set done.
        Outcome<Object> outcome = new Outcome<>();
        call.accept(outcome);
        waitFor(() -> outcome.done);
        return outcome;
    }

    /** Turns the device's network off or on, as the system tells it to the SDK's network monitor. */
    private static void network(boolean online) {
        try {
            NetworkMonitor monitor = NetworkMonitor.getInstance();
            // The private fields are read by name. A reflection failure becomes an
            // IllegalStateException.
            ConnectivityManager manager = (ConnectivityManager) field("connectivityManager").get(monitor);
            ConnectivityManager.NetworkCallback callback = (ConnectivityManager.NetworkCallback) field("callback").get(monitor);
            // Offline reports capabilities with nothing set, followed by onLost. Online adds
            // internet and Wi-Fi, followed by onAvailable.
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            if (online) {
                shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
                callback.onAvailable(manager.getActiveNetwork());
            } else {
                shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
                callback.onLost(manager.getActiveNetwork());
            }
            setOnline(online);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Returns only once isConnected matches, so callers can act on the new state right away.
        waitFor(() -> NetworkMonitor.getInstance().isConnected() == online);
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = NetworkMonitor.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** What a callback, listener or result callback of the SDK heard. */
    static class Outcome<T> implements EventCallback, RequestListener<T>, api.ResultCallback<T> {
        /**
         * volatile makes values set on a callback thread visible to the test. Each method sets
         * done last, so a reader that sees done also sees value, ok and code.
         */
        volatile boolean done;
        volatile boolean ok;
        volatile T value;
        volatile int code;

        @Override public void onSuccess() { ok = true; done = true; }
        @Override public void onSuccess(T result) { value = result; ok = true; done = true; }
        @Override public void onResult(T result) { value = result; ok = true; done = true; }
        /**
         * A failure leaves ok false and value null. A code of 0 means no failure was recorded.
         */
        @Override public void onFailed(int code, String message) { this.code = code; done = true; }
    }
}
