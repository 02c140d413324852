// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): only what this project calls.
package com.applovin.mediation.ads;

import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinStandIn;

import java.util.HashMap;
import java.util.Map;

/**
 * A banner, leader or MREC view in the SDK's application context. A load answers at once: loaded
 * and shown in the view (creative id, revenue), or NO_FILL when AppLovinStandIn.loadFails.
 */
public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat adFormat;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRequestListener requestListener;
    private MaxAdReviewListener adReviewListener;
    private MaxAdRevenueListener revenueListener;
    private String placement;
    private boolean autoRefresh = true;

    public MaxAdView(String adUnitId, MaxAdFormat adFormat) {
        super(AppLovinStandIn.getContext());
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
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

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    /** Stand-in only: an extra parameter set on this view. */
    public String getExtraParameter(String key) {
        return extraParameters.get(key);
    }

    /** Stand-in only: whether the view refreshes its ad by itself. */
    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void loadAd() {
        if (requestListener != null) {
            requestListener.onAdRequestStarted(adUnitId);
        }
        if (AppLovinStandIn.loadFails) {
            if (listener != null) {
                listener.onAdLoadFailed(adUnitId, AppLovinStandIn.noFill());
            }
            return;
        }
        AppLovinStandIn.Ad ad = AppLovinStandIn.newAd(adUnitId, adFormat, placement);
        if (listener != null) {
            listener.onAdLoaded(ad);
        }
        AppLovinStandIn.impression(ad, adReviewListener, revenueListener);
    }
}
