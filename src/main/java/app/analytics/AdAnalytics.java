/*
 * Static helpers that send one ad revenue event to several analytics backends and expose a few
 * SDK-wide lookups. Each reporting method reads the same AdRevenueEvent getters and builds its own
 * payload. AppsFlyer gets a scaled revenue and a MediationNetwork derived from the platform
 * string. Firebase gets an ad_impression bundle with the unscaled revenue, and ThinkingData gets
 * an sdk_ad_revenue JSON object that also carries app and SDK versions. The class keeps no state,
 * its methods do not depend on each other's order, and the three payload-building methods catch
 * and print their own exceptions.
 */
package app.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import cn.thinkingdata.analytics.TDAnalytics;

import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.account.AppInfo;
import app.device.DecimalMath;
import app.device.SharedPrefs;
import app.settings.SdkSettings;
import app.sdk.SdkInitializer;
import app.tracking.AdRevenueEvent;
import app.tracking.RoleInfo;
import app.revenue.AdRevenueForwarder;
import app.GameSdk;
import analytics2.AnalyticsManager;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Ad analytics tracking service.
 * Handles ad-specific event tracking including impressions and revenue.
 */
public class AdAnalytics {

    public static String getApplovinSdkKey(){
        return SdkSettings.getInstance().getSdkConfig().getApplovinSdkKey();
    }

    public static Activity getCurrentActivity(){
        return GameSdk.getInstance().getCurrentActivity();
    }

    /**
     * Convert platform string to the closest predefined MediationNetwork.
     *
     * @param platform Raw ad platform string.
     * @return Predefined MediationNetwork that matches the provided platform string. In case of no match return CUSTOM_MEDIATION.
     */
    private static MediationNetwork toMediationNetwork(String platform) {
        // Null or empty platform strings return CUSTOM_MEDIATION before upper-casing, which would
        // otherwise throw on null.
        if (TextUtils.isEmpty(platform)) {
            return MediationNetwork.CUSTOM_MEDIATION;
        }

        final String normalizedPlatform = platform.toUpperCase();
        try {
            // Match by the network's value first, then by the enum constant's name.
            for (MediationNetwork m : MediationNetwork.values()) {
                // The raw platform is compared against each network's value ignoring case, so a
                // case variant of a known value resolves here without reaching the enum-name
                // lookup.
                if (platform.equalsIgnoreCase(m.getValue())) {
                    return m;
                }
            }
            // No value matched, so the upper-cased string is tried as an enum constant name;
            // valueOf throws IllegalArgumentException when there is none, and that sends control
            // to the substring fallback.
            return MediationNetwork.valueOf(normalizedPlatform);
        } catch (Exception e) {
            // Otherwise try to find the closest predefined MediationNetwork for the given platform.
            if (normalizedPlatform.contains("APPLOVIN") || normalizedPlatform.contains("MAX")) {
                // The first match wins, so the order of these checks decides ambiguous strings:
                // anything containing MAX, even inside another word, lands here before any later
                // network is tested.
                return MediationNetwork.APPLOVIN_MAX;
            } else if (normalizedPlatform.contains("GOOGLE") || normalizedPlatform.contains("ADMOB")) {
                return MediationNetwork.GOOGLE_ADMOB;
            } else if (normalizedPlatform.contains("IRONSOURCE")) {
                return MediationNetwork.IRONSOURCE;
            } else if (normalizedPlatform.contains("FYBER")) {
                return MediationNetwork.FYBER;
            } else if (normalizedPlatform.contains("APPODEAL")) {
                return MediationNetwork.APPODEAL;
            } else if (normalizedPlatform.contains("ADMOST")) {
                return MediationNetwork.ADMOST;
            } else if (normalizedPlatform.contains("TOPON_PTE")) {
                // TOPON_PTE is tested before TOPON because every string containing TOPON_PTE also
                // contains TOPON; swapping the branches would map such strings to TOPON.
                return MediationNetwork.TOPON_PTE;
            } else if (normalizedPlatform.contains("TOPON")) {
                return MediationNetwork.TOPON;
            } else if (normalizedPlatform.contains("TRADPLUS")) {
                return MediationNetwork.TRADPLUS;
            } else if (normalizedPlatform.contains("YANDEX")) {
                return MediationNetwork.YANDEX;
            } else if (normalizedPlatform.contains("CHARTBOOST")) {
                return MediationNetwork.CHARTBOOST;
            } else if (normalizedPlatform.contains("UNITY")) {
                return MediationNetwork.UNITY;
            } else {
                // Strings matching none of the known fragments fall back to the same default as
                // empty input.
                return MediationNetwork.CUSTOM_MEDIATION;
            }
        }
    }

    public static RoleInfo getGameData(){
        return GameSdk.getInstance().getGameData();
    }

    public static String getCurrentUid(){
        return GameSdk.getInstance().getCurrentUid();
    }

    public static boolean isDataDirSuffixEnabled() {
        try {
            // A missing key reads as true, and any failure opening or reading the preferences also
            // yields true, so the flag is on unless it is stored as false.
            return SharedPrefs.getPreferences(SdkInitializer.getApplication()).getBoolean("sf.webview.data_dir_suffix.enabled", true);
        } catch (Exception e) {
            e.printStackTrace();
            return true; // default on failure
        }

    }

    /**
     * Report ad revenue to AppsFlyer SDK with placement metadata.
     *
     * @param adMoneyEvent Ad money event containing revenue and placement information
     */
    public static void reportAppsFlyerRevenue(AdRevenueEvent adMoneyEvent) {
        // Revenue reported to AppsFlyer is the DecimalMath product of getRevenue and getScale,
        // narrowed to double. Any exception, including one from a null event, is caught and
        // printed, and nothing is logged for that event.
        try {
            // Compute the revenue value reported to AppsFlyer
            BigDecimal adRevenue2USD = DecimalMath.multiply(adMoneyEvent.getRevenue(), adMoneyEvent.getScale());
            
            // Parse mediation network from platform information
            MediationNetwork mediationNetwork = toMediationNetwork(adMoneyEvent.getPlatform());

            // Create AppsFlyer ad revenue data object
            AFAdRevenueData adRevenueData = new AFAdRevenueData(
                    adMoneyEvent.getNetwork(),
                    mediationNetwork,
                    adMoneyEvent.getCurrency(),
                    adRevenue2USD.doubleValue()
            );

            // Prepare additional parameters for detailed analytics
            Map<String, Object> additionalParams = new HashMap<>();

            // Country and the ad metadata go in as extra parameters; HashMap accepts null values,
            // so a null getter result is passed on as null.
            additionalParams.put("country", adMoneyEvent.getCountry());

            // Add ad-specific metadata
            additionalParams.put("ad_unit", adMoneyEvent.getAdUnitId());
            additionalParams.put("ad_type", adMoneyEvent.getFormat());
            additionalParams.put("placement", adMoneyEvent.getPlacement());

            // Send revenue data to AppsFlyer
            AppsFlyerLib.getInstance().logAdRevenue(adRevenueData, additionalParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Log ad impression to Firebase Analytics with detailed metadata.
     *
     * @param adMoneyEvent Ad money event containing impression details
     */
    public static void logFirebaseImpression(AdRevenueEvent adMoneyEvent) {
        try {
            Application application = SdkInitializer.getApplication();

            // Prepare Firebase analytics parameters
            Bundle params = new Bundle();
            params.putString("ad_platform", adMoneyEvent.getPlatform());
            params.putString("ad_source", adMoneyEvent.getNetwork());
            params.putString("ad_unit_name", adMoneyEvent.getAdUnitId());
            params.putString("ad_format", adMoneyEvent.getFormat());
            // Firebase receives the raw revenue, not the scaled value that the AppsFlyer path
            // reports.
            params.putDouble("value", adMoneyEvent.getRevenue());
            params.putString("currency", adMoneyEvent.getCurrency());

            // Send data to Firebase Analytics
            FirebaseAnalytics.getInstance(application).logEvent("ad_impression", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void forwardAdRevenue(AdRevenueEvent adMoneyEvent) {
        // This method has no try/catch, unlike the payload-building methods, so exceptions from
        // the forwarder reach the caller.
        AdRevenueForwarder.forward(adMoneyEvent);
    }

    public static void trackThinkingData(AdRevenueEvent adMoneyEvent) {
        try {

            JSONObject prop = new JSONObject();

            // The waterfall key is added only when non-empty. The other keys are always put, and
            // org.json removes a key whose value is null, so a null getter leaves that key out.
            if (!TextUtils.isEmpty(adMoneyEvent.getWaterfall())) {
                prop.put("ad_waterfall", adMoneyEvent.getWaterfall());
            }

            prop.put("ad_platform", adMoneyEvent.getPlatform());
            prop.put("ad_id", adMoneyEvent.getAdUnitId());
            prop.put("ad_type", adMoneyEvent.getFormat());
            prop.put("ad_place", adMoneyEvent.getPlacement());
            prop.put("ad_network_name", adMoneyEvent.getNetwork());
            // put with a double throws JSONException for NaN or infinite revenue; the catch below
            // handles it, and the event is not tracked.
            prop.put("ad_money", adMoneyEvent.getRevenue());
            prop.put("currency", adMoneyEvent.getCurrency());
            prop.put("country_code", adMoneyEvent.getCountry());
            prop.put("app_version", AppInfo.getAppVersion());
            prop.put("sdk_version", AppInfo.getSdkVersion());

            TDAnalytics.track("sdk_ad_revenue", prop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackEvent(String eventName, Map params) {
        // Delegates to the shared AnalyticsManager with null as the third argument, passing the
        // raw Map through unchanged.
        AnalyticsManager.getInstance().trackEvent(eventName, params, null);
    }
}
