/*
 * Handles each AppLovin paid-revenue callback by reporting it twice through GameSdk. It first
 * sends a built AdRevenueEvent to trackAdRevenue, then sends a named event with a parameter map to
 * trackEvent for "AppsFlyer". Registered AdRevenueListener objects are notified last, each with a
 * new MaxAdInfo. Currency is always reported as "USD".
 */
package ads.callback;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;

import app.applovin.MaxAdInfo;
import app.analytics.AdAnalytics;
import ads.api.AdRevenueListener;
import log.Logger;
import app.tracking.AdRevenueEvent;
import app.tracking.RoleInfo;
import sdk.ads.AppLovinAdManager;
import app.GameSdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MaxRevenueTracker implements MaxAdRevenueListener {
    private final List<AdRevenueListener> listeners = new ArrayList<>();

    /**
     * Takes the country from AppLovinAdManager and the remaining fields from the ad. It has no try
     * block, so an exception here leaves onAdRevenuePaid before the event log and the listeners
     * run.
     */
    private void trackRevenue(MaxAd ad) {
        AdRevenueEvent data = new AdRevenueEvent.AdRevenueEventBuilder()
                .setPlatform("AppLovin")
                .setCountry(AppLovinAdManager.getInstance().getCountryCode())
                .setAdUnitId(ad.getAdUnitId())
                .setFormat(ad.getFormat().getLabel())
                .setPlacement(ad.getPlacement())
                .setNetwork(ad.getNetworkName())
                .setRevenue(ad.getRevenue())
                .setCurrency("USD")
                .build();

        GameSdk.getInstance().trackAdRevenue(data);
    }

    public void addListener(AdRevenueListener listener) {
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    @Override
    public void onAdRevenuePaid(final MaxAd ad) {
        Logger.info("SFSDK", "AppLovin ==> " + ad.getFormat().getDisplayName() + " Ad Revenue Paid, the adUnitId is " + ad.getAdUnitId());
        // Order matters: both tracking calls finish before any listener is notified.
        trackRevenue(ad);
        logRevenueEvent(ad);

        for (AdRevenueListener listener : this.listeners) {
            listener.onAdRevenuePaid(new MaxAdInfo(ad));
        }
    }

    private void logRevenueEvent(MaxAd ad) {
        try {
            // LinkedHashMap keeps the parameters in insertion order.
            Map<String, Object> revenueParams = new LinkedHashMap<>();
            revenueParams.put("ad_platform", "AppLovin");
            revenueParams.put("ad_type", ad.getFormat().getLabel());
            revenueParams.put("ad_id", ad.getAdUnitId());
            revenueParams.put("ad_place", ad.getPlacement());
            revenueParams.put("ad_network_name", ad.getNetworkName());
            revenueParams.put("ad_network_placement", ad.getNetworkPlacement());
            revenueParams.put("ad_creative_id", ad.getCreativeId());
            revenueParams.put("ad_money", ad.getRevenue());
            revenueParams.put("currency", "USD");

            RoleInfo settings = AdAnalytics.getGameData();
            // Role and server fields are added only when AdAnalytics has game data; otherwise the
            // event carries just the ad fields.
            if (settings != null) {
                revenueParams.put("role_id", settings.getRoleId());
                revenueParams.put("role_name", settings.getRoleName());
                revenueParams.put("server_id", settings.getServerId());
                revenueParams.put("server_name", settings.getServerName());
            }

            // The event name is built from the format label in lower case, so a label of "BANNER"
            // yields "sdk_ad_revenue_banner".
            String revName = String.format("sdk_ad_revenue_%s", ad.getFormat().getLabel().toLowerCase());
            GameSdk.getInstance().trackEvent("AppsFlyer", revName, revenueParams);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
