/*
 * Robolectric tests that drive GameSdk and AnalyticsManager and then read back what the AppsFlyer,
 * Firebase and ThinkingData libraries logged or tracked. The static helpers count entries by name
 * in those shared logs, so a check asks whether a named event reached one library or all three.
 * Every test first runs initAndWaitForPlugins, so later checks do not race the plugins' start.
 * Answers counts how a callback was answered, which lets a test show that a callback sent to
 * several plugins is answered only once.
 */
package analytics2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Pair;

import analytics.ThinkingDataPlugin;
import api.EventCallback;
import app.GameSdk;
import app.remoteconfig.RemoteConfig;
import app.remoteconfig.SdkConfig;
import app.settings.SdkSettings;
import app.tracking.AdRevenueEvent;
import cn.thinkingdata.analytics.TDAnalytics;
import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sf.sdk.analytics.http.HttpRemoteService;
import com.sf.sdk.analytics.http.RemoteService;
import entity.User;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import plugin.PluginInfo;
import service.ServiceRequest;
import testing.SdkTestCase;

/** Events, ad revenue, debug mode and remote config through GameSdk to the analytics stand-ins. */
@SuppressWarnings("unchecked")
public class AnalyticsTest extends SdkTestCase {

    /**
     * Matches names exactly with String.equals. The wildcard type lets one method read all three
     * logs, whatever each pairs with the name: a Bundle, a JSONObject or the library's own values.
     */
    private static int count(List<? extends Pair<String, ?>> events, String name) {
        int count = 0;
        for (Pair<String, ?> event : events) {
            if (event.first.equals(name)) {
                count++;
            }
        }
        return count;
    }

    private static boolean sent(List<? extends Pair<String, ?>> events, String name) {
        return count(events, name) > 0;
    }

    /**
     * The log belongs to the library, not to the test, so an event of the same name sent earlier
     * in the test counts too; each check therefore uses a name of its own.
     */
    private static boolean toAppsFlyer(String name) {
        return sent(AppsFlyerLib.getInstance().getLoggedEvents(), name);
    }

    private static boolean toFirebase(String name) {
        return sent(FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents(), name);
    }

    private static boolean toThinkingData(String name) {
        return sent(TDAnalytics.getTrackedEvents(), name);
    }

    private static boolean toAll(String name) {
        // True only once all three libraries have the event, so waiting on it waits for the
        // slowest plugin.
        return toAppsFlyer(name) && toFirebase(name) && toThinkingData(name);
    }

    private static Map<String, Object> params() {
        // Builds a fresh map on each call, so no call can see another's changes; the level of 3 is
        // the value the ThinkingData check reads back.
        Map<String, Object> map = new HashMap<>();
        map.put("level", 3);
        return map;
    }

    /** Counts the answers an EventCallback hears. */
    static class Answers implements EventCallback {
        /**
         * AtomicInteger keeps the counts correct if a plugin answers from a thread other than the
         * test's.
         */
        final AtomicInteger success = new AtomicInteger();
        final AtomicInteger failed = new AtomicInteger();

        @Override public void onSuccess() { success.incrementAndGet(); }
        @Override public void onFailed(int code, String message) { failed.incrementAndGet(); }
    }

    /**
     * Init and login on fresh app data. The SDK is ready when AppsFlyer has started and the other plugins
     * have sent the init event they queued before they were ready; ThinkingData starts at the app's start
     * from the init config that the shipped sdk_config holds.
     */
    private User initAndWaitForPlugins() {
        User user = initAndLogin();
        waitFor(() -> toAppsFlyer("sdk_appsflyer_success") && toFirebase("sdk_init_success") && toThinkingData("sdk_init_success"));
        return user;
    }

    @Test
    public void trackEventInItsFormsReachesThePlugins() {
        // The user is kept so the ThinkingData check can compare #account_id with the logged-in
        // uid.
        User user = initAndWaitForPlugins();
        GameSdk sdk = GameSdk.getInstance();

        Answers all = new Answers();
        sdk.trackEvent("game_start", params(), all);
        // Delivery and the callback's answer are separate, so the wait needs both the event in all
        // three logs and exactly one success.
        waitFor(() -> toAll("game_start") && all.success.get() == 1);
        // The form without a callback must still reach every plugin.
        sdk.trackEvent("game_end", params());
        waitFor(() -> toAll("game_end"));
        // Checks each ThinkingData event whose name starts with game_, so game_start and game_end
        // must both carry level 3 from params() and the user's uid.
        for (Pair<String, JSONObject> event : TDAnalytics.getTrackedEvents()) {
            if (event.first.startsWith("game_")) {
                assertEquals(3, event.second.optInt("level"));
                assertEquals(user.getUid(), event.second.optString("#account_id"));
            }
        }

        // The two forms with a plugin name reach that plugin only.
        Answers single = new Answers();
        // The first argument is the plugin's registered name; with it the event goes to that
        // plugin alone.
        sdk.trackEvent("Firebase", "fb_only", params(), single);
        sdk.trackEvent("AppsFlyer", "af_only", params());
        waitFor(() -> toFirebase("fb_only") && single.success.get() == 1 && toAppsFlyer("af_only"));
        // Each name must be missing from the two libraries it was not sent to.
        assertFalse(toAppsFlyer("fb_only") || toThinkingData("fb_only"));
        assertFalse(toFirebase("af_only") || toThinkingData("af_only"));

        // Sent to every plugin as sdk_tutorial_completion. Waiting for it before the counts below
        // gives any second answer to a callback time to show up.
        sdk.completeTutorial("tutorial_1", "done");
        waitFor(() -> toAll("sdk_tutorial_completion"));
        // Each callback is answered by one plugin only.
        assertEquals(1, all.success.get() + all.failed.get());
        // Even though all went to three plugins, success plus failure totals 1, not 3.
        assertEquals(1, single.success.get() + single.failed.get());
    }

    @Test
    public void invalidNamesAndKeysReachNoPlugin() {
        initAndWaitForPlugins();
        GameSdk sdk = GameSdk.getInstance();
        Answers answers = new Answers();
        // fifty is 50 characters, a letter followed by 49 digits. longName adds one more
        // character, making 51, which the test expects to be refused.
        String fifty = "a1234567890123456789012345678901234567890123456789";
        String longName = fifty + "0";
        Map<String, Object> badKey = new HashMap<>();
        // A space in a parameter key is enough to refuse the whole event.
        badKey.put("bad key", 1);

        // A name that starts with a digit is refused.
        sdk.trackEvent("1bad", params(), answers);
        sdk.trackEvent(longName, params(), answers);
        sdk.trackEvent("bad_key_event", badKey, answers);
        sdk.trackEvent("Firebase", "1bad_single", params(), answers);
        // A plugin name nobody registered is refused, and the event is not sent to all plugins
        // instead.
        sdk.trackEvent("NoSuchPlugin", "unknown_plugin", params(), answers);
        // Fifty characters pass.
        sdk.trackEvent(fifty, params(), answers);
        // Waiting for the valid event also gives any wrongly accepted event time to be logged
        // before the checks below.
        waitFor(() -> toAll(fifty));

        for (String name : new String[]{"1bad", longName, "bad_key_event", "1bad_single", "unknown_plugin"}) {
            assertFalse(name, toAppsFlyer(name) || toFirebase(name) || toThinkingData(name));
        }
        // All six calls share one callback, and only the fifty-character event succeeds; the
        // refused calls record no success.
        assertEquals(1, answers.success.get());
    }

    @Test
    public void eventsBeforeAPluginIsReadyAreQueuedAndTheCallbackGoesToTheFirstPluginWithoutAppsFlyer() throws Exception {
        initAndWaitForPlugins();
        AnalyticsManager manager = AnalyticsManager.getInstance();
        // A second ThinkingData plugin under a new name, registered by hand so the test can drive
        // its readiness directly.
        PluginInfo info = PluginInfo.createAnalytics("LateThinkingData", ThinkingDataPlugin.class);
        ThinkingDataPlugin plugin = new ThinkingDataPlugin();
        info.setPlugin(plugin);
        manager.registerPlugin(info);
        // Started while the init config turns ThinkingData off (shushuState 1): not ready.
        RemoteConfig config = SdkSettings.getInstance().getInitConfig();
        // The changed init config is in place only while initialize runs, and is then put back, so
        // other plugins and later steps see the real one.
        SdkSettings.getInstance().setInitConfig(new RemoteConfig(config.toJson().put("shushuState", 1)));
        plugin.initialize(RuntimeEnvironment.getApplication(), "LateThinkingData");
        SdkSettings.getInstance().setInitConfig(config);

        Answers queued = new Answers();
        // The plugin is not ready, so the event is held as one pending task instead of being
        // tracked.
        manager.trackEventSingle("LateThinkingData", "queued_event", params(), queued);
        assertFalse(toThinkingData("queued_event"));
        assertEquals(1, manager.getPendingTasks("LateThinkingData").size());

        // A second initialize under the real config makes the plugin ready, and the queue is
        // emptied during that same call: the event is tracked, the callback answered and the list
        // cleared before the asserts, with no waiting.
        plugin.initialize(RuntimeEnvironment.getApplication(), "LateThinkingData");
        assertTrue(toThinkingData("queued_event"));
        assertEquals(1, queued.success.get());
        assertTrue(manager.getPendingTasks("LateThinkingData").isEmpty());
        // Unregistered so the shared manager no longer holds it. The plugin object itself is
        // reused below.
        manager.unregisterPlugin(info);

        // Disabled for want of an app id in sdk_config: events are dropped, not queued for good.
        SdkConfig store = SdkSettings.getInstance().getSdkConfig();
        // Reflection empties the private thinkingAppId in the shared SdkConfig only while this
        // plugin initializes, and the saved value goes back right after.
        Field appId = SdkConfig.class.getDeclaredField("thinkingAppId");
        appId.setAccessible(true);
        Object id = appId.get(store);
        appId.set(store, "");
        PluginInfo off = PluginInfo.createAnalytics("NoThinkingData", ThinkingDataPlugin.class);
        ThinkingDataPlugin disabled = new ThinkingDataPlugin();
        off.setPlugin(disabled);
        manager.registerPlugin(off);
        disabled.initialize(RuntimeEnvironment.getApplication(), "NoThinkingData");
        appId.set(store, id);
        manager.trackEventSingle("NoThinkingData", "dropped_event", params(), null);
        // A disabled plugin gets no queue at all, so getPendingTasks returns null rather than an
        // empty list.
        assertNull(manager.getPendingTasks("NoThinkingData"));
        manager.unregisterPlugin(off);

        // Without AppsFlyer the first plugin answers, once.
        AnalyticsManager own = new AnalyticsManager();
        PluginInfo first = PluginInfo.createAnalytics("LateThinkingData", ThinkingDataPlugin.class);
        first.setPlugin(plugin);
        PluginInfo second = PluginInfo.createAnalytics("Second", ThinkingDataPlugin.class);
        ThinkingDataPlugin other = new ThinkingDataPlugin();
        // other starts under the real init config, so it is ready before it is registered.
        other.initialize(RuntimeEnvironment.getApplication(), "Second");
        second.setPlugin(other);
        own.registerPlugin(first);
        own.registerPlugin(second);
        Answers routed = new Answers();
        own.trackEvent("routed_event", params(), routed);
        // routed goes to both registered plugins, yet it succeeds once: only the first registered
        // plugin answers.
        assertEquals(1, routed.success.get());
    }

    @Test
    public void aReportTheServerRefusesIsReportedOnceWithItsStatus() throws Exception {
        initAndWaitForPlugins();
        // A path the test server does not serve, with no alternate URL to fall back on, so the
        // request ends in a 404.
        ServiceRequest request = new ServiceRequest() {
            @Override public String getUrl() { return server.getBaseUrl() + "/no/such.json"; }
            @Override public String getAlternateUrl() { return null; }
            @Override public boolean useAlternateUrl() { return false; }
        };
        try {
            // request must throw ServiceUnavailableException; reaching fail() means it returned
            // normally.
            new HttpRemoteService().request(request, params());
            fail();
        } catch (RemoteService.ServiceUnavailableException expected) {
            // the 404 is the caller's error
        }
        // The failure is also reported to ThinkingData as sdk_report_data_failed, with the HTTP
        // status under http_code.
        waitFor(() -> toThinkingData("sdk_report_data_failed"));
        List<JSONObject> reports = thinkingDataEvents("sdk_report_data_failed");
        // Exactly one report is allowed, so no retry or caller may report the same failure a
        // second time.
        assertEquals(1, reports.size());
        assertEquals(404, reports.get(0).optInt("http_code"));
    }

    @Test
    public void adRevenueReachesTheNamedNetworksOrAll() throws Exception {
        initAndWaitForPlugins();
        // An init config that turns on the SDK's own ad revenue service ("Sofish"); its start
        // reports the app open.
        RemoteConfig config = SdkSettings.getInstance().getInitConfig();
        // reportAd set to 1 turns the service on. It stays changed only around startAttribution
        // and is restored right after.
        SdkSettings.getInstance().setInitConfig(new RemoteConfig(config.toJson().put("reportAd", 1)));
        GameSdk.getInstance().startAttribution(SdkSettings.getInstance().getApiConfig());
        SdkSettings.getInstance().setInitConfig(config);
        // The first server log is the app-open report, so the ad revenue below shows up as the
        // second log.
        waitFor(() -> server.getLogCount() == 1);
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        List<Pair<AFAdRevenueData, Map<String, Object>>> appsFlyer = AppsFlyerLib.getInstance().getLoggedAdRevenue();

        // The platform TOPON_PTE_CN must map to AppsFlyer's MediationNetwork.TOPON_PTE, and the
        // revenue of 0.25 must pass through unchanged.
        AdRevenueEvent event = new AdRevenueEvent.AdRevenueEventBuilder().setPlatform("TOPON_PTE_CN").setNetwork("admob")
                .setAdUnitId("unit1").setFormat("BANNER").setPlacement("home").setCurrency("USD").setRevenue(0.25).build();
        // With no network named, the event goes everywhere: AppsFlyer's ad revenue log, Firebase's
        // ad_impression, ThinkingData's sdk_ad_revenue, and a second log at the test server.
        GameSdk.getInstance().trackAdRevenue(event);
        waitFor(() -> server.getLogCount() == 2);
        assertEquals(1, appsFlyer.size());
        assertEquals(MediationNetwork.TOPON_PTE, appsFlyer.get(0).first.getMediationNetwork());
        assertEquals(0.25, appsFlyer.get(0).first.getRevenue(), 1e-9);
        assertTrue(toFirebase("ad_impression"));
        assertTrue(toThinkingData("sdk_ad_revenue"));

        // The counts are taken before the named call so the test can show that call adds to
        // AppsFlyer alone.
        int firebaseEvents = count(firebase.getLoggedEvents(), "ad_impression");
        int tdEvents = count(TDAnalytics.getTrackedEvents(), "sdk_ad_revenue");
        // Naming AppsFlyer limits the event to it, and AppsFlyer's list grows with no wait.
        GameSdk.getInstance().trackAdRevenue(event, "AppsFlyer");
        assertEquals(2, appsFlyer.size());
        // settle gives the other networks time to log something if the call had reached them;
        // every count must stay the same.
        settle(300);
        assertEquals(2, server.getLogCount());
        assertEquals(firebaseEvents, count(firebase.getLoggedEvents(), "ad_impression"));
        assertEquals(tdEvents, count(TDAnalytics.getTrackedEvents(), "sdk_ad_revenue"));
    }

    @Test
    public void debugModeReachesThePluginsAndThinkingDataAndRemoteConfigStartAtInit() {
        initAndWaitForPlugins();
        // One call turns AppsFlyer's debug log and ThinkingData's logging on or off together.
        GameSdk.getInstance().setDebugMode(true);
        assertTrue(AppsFlyerLib.getInstance().isDebugLog() && TDAnalytics.isLogEnabled());
        GameSdk.getInstance().setDebugMode(false);
        assertFalse(AppsFlyerLib.getInstance().isDebugLog() || TDAnalytics.isLogEnabled());
        // The SDK's ThinkingData data includes the device id that TDAnalytics holds.
        assertTrue(GameSdk.getInstance().getThinkingData().toJson().contains(TDAnalytics.getDeviceId()));

        // Firebase Remote Config was set up at init with a minimum fetch interval of 600 seconds.
        assertEquals(600, FirebaseRemoteConfig.getInstance().getSettings().getMinimumFetchIntervalInSeconds());
    }
}
