package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ads.api.AdEventListener;
import ads.api.AdInfo;
import ads.api.AdListener;
import ads.api.AdRevenueListener;
import ads.api.CmpErrorInfo;
import ads.api.CreativeReviewListener;
import ads.api.ErrorInfo;
import ads.api.RewardInfo;
import app.applovin.MaxAdController;
import app.settings.SdkSettings;
import app.tracking.ConsentData;
import app.tracking.PrivacyConfig;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxSegment;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinCmpError;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.applovin.sdk.AppLovinStandIn;
import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.google.android.ump.UmpStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import sdk.ads.AppLovinAdManager;
import testing.SdkTestCase;

/** MAX init, every ad format through AdHelper/MaxAdController, the game's listeners, revenue, reloads, AppLovin CMP. */
@LooperMode(LooperMode.Mode.PAUSED)
public class AdsTest extends SdkTestCase {

    /**
     * A new recorder for each test, since JUnit makes a new instance for each test method.
     */
    private final Events events = new Events();
    private ConsentData consent;

    @Before
    public void startMax() {
        AppLovinStandIn.reset();
        UmpStandIn.reset();
        PrivacyConfig config = new PrivacyConfig.PrivacyConfigBuilder()
                .setBlockedEvents(Collections.singletonList(new MaxSegment(1, Arrays.asList(2, 3))))
                .build();
        // The consent callback has already run when a test starts, even though the paused looper
        // was never idled.
        AdHelper.initializeSdk(activity, config, data -> consent = data);
    }

    @Test
    public void initializeSdkStartsMaxWithTheConfigKeyAndHandsOnConsentData() {
        assertNotNull(consent);
        // The consent string is the default locale's country, and the ad manager takes it as its
        // country code. Revenue entries carry it too.
        assertEquals(Locale.getDefault().getCountry(), consent.getConsentString());
        assertEquals(consent.getConsentString(), AppLovinAdManager.getInstance().getCountryCode());
        // The key MAX was initialized with comes from the SDK config and must not be empty.
        String key = SdkSettings.getInstance().getSdkConfig().getApplovinSdkKey();
        assertFalse(TextUtils.isEmpty(key));
        assertEquals(key, AppLovinStandIn.initialization.getSdkKey());
    }

    @Test
    public void viewFormatsSitInTheContainerLoadPayAndRefresh() {
        // Entries logged before this test, which the subList below skips.
        int revenues = revenues().size();
        FrameLayout container = new FrameLayout(activity);
        // All three view formats go into the same container, one child each.
        for (MaxAdFormat format : new MaxAdFormat[] {MaxAdFormat.BANNER, MaxAdFormat.MREC, MaxAdFormat.LEADER}) {
            String unit = "unit-" + format.getLabel();
            MaxAdController ad = listen(AdHelper.createAdInContainer(activity, unit, format, container));
            MaxAdView view = (MaxAdView) ad.getAdObject();
            assertSame(container, view.getParent());
            assertFalse(ad.isFullscreenAd());
            ad.setPlacement("home");
            ad.setExtraParameter("k", "v");
            ad.loadAd();
            // A view format loads without a show call, and its creative and revenue callbacks come
            // with the load, in this order.
            assertEquals(unit, Arrays.asList("requestStarted:" + unit, "loaded:" + unit, "creative:" + unit, "revenue:" + unit), events.of(unit));
            assertEquals("v", view.getExtraParameter("k"));
            // Stopping auto-refresh also sets allow_pause_auto_refresh_immediately to "true" on
            // the view.
            ad.stopAutoRefresh();
            assertFalse(view.isAutoRefresh());
            assertEquals("true", view.getExtraParameter("allow_pause_auto_refresh_immediately"));
            ad.startAutoRefresh();
            assertTrue(view.isAutoRefresh());
        }
        assertEquals(3, container.getChildCount());
        // The banner is full width by 50 dp high, and the MREC is a fixed 300 × 250 dp; both are
        // converted with the SDK's own dpToPx.
        ViewGroup.LayoutParams banner = container.getChildAt(0).getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, banner.width);
        assertEquals(AppLovinSdkUtils.dpToPx(activity, 50), banner.height);
        ViewGroup.LayoutParams mrec = container.getChildAt(1).getLayoutParams();
        assertEquals(AppLovinSdkUtils.dpToPx(activity, 300), mrec.width);
        assertEquals(AppLovinSdkUtils.dpToPx(activity, 250), mrec.height);

        // With r entries before the test, this slice holds entries r to r + 2, one per format,
        // starting with the banner.
        List<Pair<AFAdRevenueData, Map<String, Object>>> paid = revenues().subList(revenues, revenues().size());
        assertEquals(3, paid.size());
        Pair<AFAdRevenueData, Map<String, Object>> first = paid.get(0);
        assertEquals(MediationNetwork.APPLOVIN_MAX, first.first.getMediationNetwork());
        // MAX reports a revenue of 0.001 in USD. Placement and country come from setPlacement and
        // the consent string.
        assertEquals(0.001, first.first.getRevenue(), 1e-9);
        assertEquals("USD", first.first.getCurrencyIso4217Code());
        assertEquals("unit-BANNER", first.second.get("ad_unit"));
        assertEquals("home", first.second.get("placement"));
        assertEquals(consent.getConsentString(), first.second.get("country"));
    }

    @Test
    public void fullscreenFormatsLoadShowPayRewardAndReloadAfterHide() {
        int revenues = revenues().size();
        for (MaxAdFormat format : new MaxAdFormat[] {MaxAdFormat.INTERSTITIAL, MaxAdFormat.APP_OPEN, MaxAdFormat.REWARDED}) {
            String unit = "unit-" + format.getLabel();
            MaxAdController ad = listen(AdHelper.createAd(activity, unit, format));
            assertTrue(ad.isFullscreenAd());
            ad.setExtraParameter("k", "v");
            ad.loadAd();
            // Before showAd, only the request and the load are heard.
            assertEquals(Arrays.asList("requestStarted:" + unit, "loaded:" + unit), events.of(unit));
            if (format == MaxAdFormat.INTERSTITIAL) {
                assertEquals("v", ((MaxInterstitialAd) ad.getAdObject()).getExtraParameter("k"));
            }
            ad.showAd("level_end", activity);
            List<String> heard = events.of(unit);
            for (String event : new String[] {"displayed", "creative", "revenue", "hidden"}) {
                assertTrue(heard.toString(), heard.contains(event + ":" + unit));
            }
            // Only the rewarded format reports a reward.
            assertEquals(format == MaxAdFormat.REWARDED, heard.contains("rewarded:" + unit));
            // the hidden ad is replaced by a new one
            assertEquals(heard.toString(), 2, Collections.frequency(heard, "loaded:" + unit));
        }
        List<Pair<AFAdRevenueData, Map<String, Object>>> paid = revenues().subList(revenues, revenues().size());
        assertEquals(3, paid.size());
        // The third entry is the rewarded ad, with the placement passed to showAd and ad_type
        // "REWARDED".
        assertEquals("level_end", paid.get(2).second.get("placement"));
        assertEquals("REWARDED", paid.get(2).second.get("ad_type"));
    }

    @Test
    public void nativeAdReplacesTheOldOneInTheContainer() {
        FrameLayout container = new FrameLayout(activity);
        // An AdListener with no overrides; the events are checked through the recorder instead.
        MaxAdController ad = listen(AdHelper.createAdWithListener(activity, "unit-native", MaxAdFormat.NATIVE, container, new AdListener() {
        }));
        ad.setPlacement("feed");
        ad.setExtraParameter("k", "v");
        ad.loadAd();
        assertEquals(Arrays.asList("requestStarted:unit-native", "loaded:unit-native", "creative:unit-native", "revenue:unit-native"),
                events.of("unit-native"));
        assertEquals("v", ((MaxNativeAdLoader) ad.getAdObject()).getExtraParameter("k"));
        // The loaded native ad is rendered into the container as a MaxNativeAdView.
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof MaxNativeAdView);
        Object first = container.getChildAt(0);
        // A second load swaps the old view out instead of adding one: there is still one child,
        // but it is a different object.
        ad.loadAd();
        assertEquals(1, container.getChildCount());
        assertNotSame(first, container.getChildAt(0));
        assertEquals("feed", revenues().get(revenues().size() - 1).second.get("placement"));
    }

    @Test
    public void reloadAfterDisplayFailureAndBackoffRetryAfterFailedLoads() {
        MaxAdController ad = listen(AdHelper.createAd(activity, "unit-r", MaxAdFormat.INTERSTITIAL));
        // Showing before any load fails to display, and it sets off a load that succeeds.
        ad.showAd("p", activity);
        assertTrue(events.all.toString(), events.all.contains("displayFailed:unit-r"));
        assertTrue(events.all.toString(), events.all.contains("loaded:unit-r"));

        events.all.clear();
        AppLovinStandIn.loadFails = true;
        ad.loadAd();
        // The failed load is reported at once, with no retry yet.
        assertEquals(Arrays.asList("requestStarted:unit-r", "loadFailed:unit-r"), events.all);
        // The first retry is due 2000 ms later: nothing happens at 1999 ms, and at 2000 ms it adds
        // requestStarted and loadFailed.
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        assertEquals(2, events.all.size());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(4, events.all.size());
        AppLovinStandIn.loadFails = false;
        // The second retry comes 4000 ms after the failed first retry: nothing happens at 3999 ms,
        // and at 4000 ms the load succeeds.
        ShadowLooper.idleMainLooper(3999, TimeUnit.MILLISECONDS);
        assertEquals(4, events.all.size());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals("loaded:unit-r", events.all.get(events.all.size() - 1));
    }

    @Test
    public void appLovinConsentFlowAndPrivacyConsent() {
        List<CmpErrorInfo> results = new ArrayList<>();
        AdHelper.showConsentFlow(activity, results::add);
        AppLovinStandIn.cmpResult = null;
        AdHelper.showConsentFlow(activity, results::add);
        assertEquals(2, results.size());
        assertEquals(AppLovinCmpError.Code.FORM_NOT_REQUIRED.getValue(), results.get(0).getCode());
        assertNull(results.get(1));

        // Consent sets hasUserConsent to the value given and do-not-sell to its opposite.
        AdHelper.setPrivacyConsent(false);
        assertFalse(AppLovinPrivacySettings.hasUserConsent());
        assertTrue(AppLovinPrivacySettings.isDoNotSell());
        AdHelper.setPrivacyConsent(true);
        assertTrue(AppLovinPrivacySettings.hasUserConsent());
        assertFalse(AppLovinPrivacySettings.isDoNotSell());
    }

    private MaxAdController listen(MaxAdController ad) {
        // One recorder serves all three listener kinds, and the ad is returned for chaining.
        ad.addAdEventListener(events);
        ad.addRevenueListener(events);
        ad.addCreativeReviewListener(events);
        return ad;
    }

    private static List<Pair<AFAdRevenueData, Map<String, Object>>> revenues() {
        // Each entry pairs AppsFlyer revenue data with the extra parameters logged with it.
        return AppsFlyerLib.getInstance().getLoggedAdRevenue();
    }

    /** What the game's three ad listeners hear, as "event:adUnitId". */
    private static class Events implements AdEventListener, AdRevenueListener, CreativeReviewListener {
        /**
         * Every event of every ad, in the order it arrived.
         */
        final List<String> all = new ArrayList<>();

        /**
         * Keeps the events that end in ":" plus the unit, e.g. "loaded:unit-BANNER" for
         * unit-BANNER.
         */
        List<String> of(String unit) {
            List<String> list = new ArrayList<>();
            for (String event : all) {
                if (event.endsWith(":" + unit)) {
                    list.add(event);
                }
            }
            return list;
        }

        /**
         * Each callback appends one "event:adUnitId" string; clicked, expanded and collapsed are
         * recorded, but no test here expects them.
         */
        @Override public void onAdRequestStarted(String adUnitId) { all.add("requestStarted:" + adUnitId); }
        @Override public void onAdLoaded(AdInfo ad) { all.add("loaded:" + ad.getAdUnitId()); }
        @Override public void onAdLoadFailed(String adUnitId, ErrorInfo error) { all.add("loadFailed:" + adUnitId); }
        @Override public void onAdDisplayed(AdInfo ad) { all.add("displayed:" + ad.getAdUnitId()); }
        @Override public void onAdDisplayFailed(AdInfo ad, ErrorInfo error) { all.add("displayFailed:" + ad.getAdUnitId()); }
        @Override public void onAdClicked(AdInfo ad) { all.add("clicked:" + ad.getAdUnitId()); }
        @Override public void onAdHidden(AdInfo ad) { all.add("hidden:" + ad.getAdUnitId()); }
        @Override public void onAdExpanded(AdInfo ad) { all.add("expanded:" + ad.getAdUnitId()); }
        @Override public void onAdCollapsed(AdInfo ad) { all.add("collapsed:" + ad.getAdUnitId()); }
        @Override public void onUserRewarded(AdInfo ad, RewardInfo reward) { all.add("rewarded:" + ad.getAdUnitId()); }
        @Override public void onAdRevenuePaid(AdInfo ad) { all.add("revenue:" + ad.getAdUnitId()); }
        @Override public void onCreativeIdGenerated(String creativeId, AdInfo ad) { all.add("creative:" + ad.getAdUnitId()); }
    }
}
