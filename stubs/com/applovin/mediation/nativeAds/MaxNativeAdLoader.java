// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): only what this project calls.
package com.applovin.mediation.nativeAds;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.sdk.AppLovinStandIn;

import java.util.HashMap;
import java.util.Map;

/**
 * A load answers at once: a native ad rendered into a new view (then creative id and revenue), or
 * NO_FILL when AppLovinStandIn.loadFails.
 */
public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxNativeAdListener nativeAdListener;
    private MaxAdReviewListener adReviewListener;
    private MaxAdRevenueListener revenueListener;
    private String placement;

    public MaxNativeAdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    public void setAdReviewListener(MaxAdReviewListener adReviewListener) {
        this.adReviewListener = adReviewListener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    /** Stand-in only: an extra parameter set on this loader. */
    public String getExtraParameter(String key) {
        return extraParameters.get(key);
    }

    public void loadAd() {
        if (AppLovinStandIn.loadFails) {
            if (nativeAdListener != null) {
                nativeAdListener.onNativeAdLoadFailed(adUnitId, AppLovinStandIn.noFill());
            }
            return;
        }
        AppLovinStandIn.Ad ad = AppLovinStandIn.newAd(adUnitId, MaxAdFormat.NATIVE, placement);
        if (nativeAdListener != null) {
            nativeAdListener.onNativeAdLoaded(new MaxNativeAdView(AppLovinStandIn.getContext()), ad);
        }
        AppLovinStandIn.impression(ad, adReviewListener, revenueListener);
    }

    /** The stand-in holds nothing per ad, so there is nothing to release. */
    public void destroy(MaxAd ad) {
    }
}
