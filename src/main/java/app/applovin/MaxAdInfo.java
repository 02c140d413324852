package app.applovin;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

/**
 * Native AppLovin MAX implementation of AdInfo.
 * Provides access to MAX ad metadata.
 */
public class MaxAdInfo implements ads.api.AdInfo {
    private final MaxAd ad;
    private MaxNativeAdView nativeAdView; // Native ad view, if any

    /**
     * Keeps the given ad without a null check; every getter dereferences it, so a null ad fails on
     * first use.
     */
    public MaxAdInfo(MaxAd ad) {
        this.ad = ad;
    }

    public void setNativeAdView(MaxNativeAdView nativeAdView) {
        this.nativeAdView = nativeAdView;
    }

    @Override
    public String getAdFormat() {
        // Returns the format's label string rather than the MaxAdFormat object.
        return ad.getFormat().getLabel();
    }

    @Override
    public String getAdUnitId() {
        return ad.getAdUnitId();
    }

    @Override
    public String getNetworkName() {
        return ad.getNetworkName();
    }

    @Override
    public double getRevenue() {
        return ad.getRevenue();
    }
}
