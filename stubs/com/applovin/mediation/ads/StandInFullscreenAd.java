// Stand-in only (no such class in the AppLovin SDK): what the MAX interstitial, app open and
// rewarded stand-ins share. A load answers at once (loaded, or NO_FILL when AppLovinStandIn.loadFails);
// a show of a loaded ad reports displayed, creative id, revenue, the reward and hidden; a show with
// nothing loaded fails with FULLSCREEN_AD_NOT_READY (-24).
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinStandIn;

import java.util.HashMap;
import java.util.Map;

abstract class StandInFullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> extraParameters = new HashMap<>();
    MaxAdListener listener;
    private MaxAdRequestListener requestListener;
    private MaxAdReviewListener adReviewListener;
    private MaxAdRevenueListener revenueListener;
    private AppLovinStandIn.Ad loadedAd;

    StandInFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setRequestListener(MaxAdRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public void setAdReviewListener(MaxAdReviewListener adReviewListener) {
        this.adReviewListener = adReviewListener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    /** Stand-in only: an extra parameter set on this ad. */
    public String getExtraParameter(String key) {
        return extraParameters.get(key);
    }

    public void loadAd() {
        if (requestListener != null) {
            requestListener.onAdRequestStarted(adUnitId);
        }
        if (AppLovinStandIn.loadFails) {
            loadedAd = null;
            if (listener != null) {
                listener.onAdLoadFailed(adUnitId, AppLovinStandIn.noFill());
            }
            return;
        }
        loadedAd = AppLovinStandIn.newAd(adUnitId, format, null);
        if (listener != null) {
            listener.onAdLoaded(loadedAd);
        }
    }

    void show(String placement) {
        AppLovinStandIn.Ad ad = loadedAd;
        loadedAd = null;
        if (ad == null) {
            if (listener != null) {
                listener.onAdDisplayFailed(AppLovinStandIn.newAd(adUnitId, format, placement),
                        AppLovinStandIn.error(-24, "Attempting to show ad before it is ready"));
            }
            return;
        }
        ad.setPlacement(placement);
        if (listener != null) {
            listener.onAdDisplayed(ad);
        }
        AppLovinStandIn.impression(ad, adReviewListener, revenueListener);
        if (format == MaxAdFormat.REWARDED && listener != null) {
            ((MaxRewardedAdListener) listener).onUserRewarded(ad, AppLovinStandIn.reward());
        }
        if (listener != null) {
            listener.onAdHidden(ad);
        }
    }
}
