/*
 * Receives AppLovin MAX callbacks for full-screen, rewarded, view and native ads. It logs each
 * one, records analytics events through AdHelper, and forwards the event to registered
 * AdEventListener objects, with the MaxAd wrapped in a MaxAdInfo cached per ad unit id. Load
 * results drive reloading: a failed load schedules a delayed reload with exponential backoff on
 * the main looper, while hide, display failure and native expiry reload at once. Any of these
 * reloads runs only when the AppLovinAdManager auto-load flag is set. The retry count, the wrapper
 * cache and the current native ad are shared by all callbacks of the one MaxAdController this
 * instance drives.
 */
package ads.callback;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.core.os.HandlerCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import app.applovin.MaxErrorInfo;
import app.applovin.MaxAdController;
import app.applovin.MaxAdInfo;
import app.applovin.MaxRewardInfo;
import ads.api.AdEventListener;
import app.errors.ErrorCodeMapper;
import app.ads.AdHelper;
import log.Logger;
import sdk.ads.AppLovinAdManager;

/**
 * One object serves as the request, full-screen, rewarded, view and native listener, so every
 * event path reaches the same listener list, cache and retry counter.
 */
public class MaxAdEventDispatcher extends MaxNativeAdListener implements MaxAdRequestListener, MaxAdListener,
        MaxRewardedAdListener, MaxAdViewAdListener {
    /**
     * Target of reloads and auto-refresh toggling; it also supplies the native ad object and the
     * container the native view is placed in.
     */
    private final MaxAdController adLoader;
    private final List<AdEventListener> listeners;
    private final Handler mainHandler;
    /**
     * Counts load failures since the last successful load and sets the backoff exponent; both
     * load-success callbacks reset it to 0.
     */
    private int retryAttempt;
    /**
     * Wrappers keyed by ad unit id, so every event for a unit hands listeners the same MaxAdInfo
     * until a successful load removes the entry.
     */
    private final HashMap<String, MaxAdInfo> adCache;
    /**
     * Most recently loaded native ad, held so it can be destroyed when the next native ad replaces
     * it.
     */
    private MaxAd nativeAd;

    public MaxAdEventDispatcher(MaxAdController adLoader) {
        this.listeners = new ArrayList<>();
        // Bound to the main looper, so delayed retries run on the main thread whichever thread
        // reported the failure.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.retryAttempt = 0;
        this.adCache = new LinkedHashMap<>();
        this.adLoader = adLoader;
    }

    /**
     * Builds multi-line log text for a MaxError: the mapped code and message, then the mediated
     * network details, then one block per waterfall network response.
     */
    private String buildErrorDetails(MaxError error) {
        StringBuilder builder = new StringBuilder();
        builder.append("Error:");

        builder.append("\n    code: ");
        builder.append(ErrorCodeMapper.describe(error.getCode()));

        builder.append("\n    message: ");
        builder.append(error.getMessage());

        int mediatedErrCode = error.getMediatedNetworkErrorCode();
        String mediatedErrMessage = error.getMediatedNetworkErrorMessage();

        // The mediated code is printed only alongside a non-empty mediated message, so a code that
        // comes with an empty message is left out.
        if (!TextUtils.isEmpty(mediatedErrMessage)) {
            builder.append("\n    mediatedNetworkErrorCode: ");
            builder.append(mediatedErrCode);

            builder.append("\n    mediatedNetworkErrorMessage: ");
            builder.append(mediatedErrMessage);
        }

        MaxAdWaterfallInfo waterfall = error.getWaterfall();

        if (waterfall != null) {
            builder.append("\n    waterfall: ");
            builder.append("\n        name: ");
            builder.append(waterfall.getName());

            List<MaxNetworkResponseInfo> networkResponses = waterfall.getNetworkResponses();
            if (networkResponses != null && !networkResponses.isEmpty()) {
                // Per response, adapter fields appear only when a mediated network is present and
                // error fields only when that response failed.
                for (MaxNetworkResponseInfo responseInfo : networkResponses) {
                    builder.append("\n        bidding: ");
                    builder.append(responseInfo.isBidding());

                    MaxMediatedNetworkInfo mediatedNetwork = responseInfo.getMediatedNetwork();

                    if (mediatedNetwork != null) {
                        builder.append("\n        adapterName: ");
                        builder.append(mediatedNetwork.getAdapterClassName());

                        builder.append("\n        adapterVersion: ");
                        builder.append(mediatedNetwork.getAdapterVersion());
                    }

                    MaxError responseError = responseInfo.getError();

                    if (responseError != null) {
                        builder.append("\n        errorCode: ");
                        builder.append(responseError.getCode());

                        builder.append("\n        errorMessage: ");
                        builder.append(responseError.getMessage());

                        builder.append("\n        mediatedNetworkErrorCode: ");
                        builder.append(responseError.getMediatedNetworkErrorCode());

                        builder.append("\n        mediatedNetworkErrorMessage: ");
                        builder.append(responseError.getMediatedNetworkErrorMessage());
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * Reloads are gated on the global auto-load flag, so with it off, backoff retries and
     * post-hide reloads do nothing, although retryAttempt still grows.
     */
    private void loadAdIfReady() {
        if (AppLovinAdManager.getInstance().isAutoLoad()) {
            this.adLoader.loadAd();
        }
    }

    /**
     * isError selects a delayed reload with backoff; otherwise the reload is attempted
     * immediately.
     */
    private void scheduleLoad(String adUnitId, boolean isError) {
        if (isError) {
            // Exponential backoff: 2^attempt seconds, capped at 64 seconds
            long delaySeconds = (long) Math.pow(2.0, Math.min(++this.retryAttempt, 6));
            // Example: the first failure raises retryAttempt to 1 for a 2000 ms delay, and the
            // sixth and later failures all wait 64000 ms because the counter rises before the min
            // caps it. The ad unit id is passed as the token, so pending retries can be removed by
            // that id; each failure posts its own runnable.
            HandlerCompat.postDelayed(this.mainHandler, new Runnable() {
                @Override
                public void run() {
                    loadAdIfReady();
                }
            }, adUnitId, delaySeconds * 1000L);
        } else {
            loadAdIfReady();
        }
    }

    /**
     * Null and already-registered listeners (by equals) are ignored, and listeners are notified in
     * registration order.
     */
    public void addListener(AdEventListener listener) {
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Logger.info("SFSDK", "AppLovin ==> " + ad.getFormat().getDisplayName() + " Ad was clicked by user, the adUnitId is " + ad.getAdUnitId());
        AdHelper.logAdEvent("sdk_ad_click", ad);
        for (AdEventListener listener : this.listeners) {
            listener.onAdClicked(wrapAd(ad));
        }
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        Logger.info("SFSDK", "AppLovin ==> The ad view is collapsed, the adUnitId is " + ad.getAdUnitId());
        for (AdEventListener listener : this.listeners) {
            listener.onAdCollapsed(wrapAd(ad));
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Logger.error("SFSDK", "AppLovin ==> " + ad.getFormat().getDisplayName() + " Ad display failed, the adUnitId is " + ad.getAdUnitId() + "\n" + buildErrorDetails(error));
        // Display failure reloads right away, with no backoff and without changing retryAttempt.
        scheduleLoad(ad.getAdUnitId(), false);
        MaxErrorInfo errInfo = new MaxErrorInfo(error);
        for (AdEventListener listener : this.listeners) {
            listener.onAdDisplayFailed(wrapAd(ad), errInfo);
        }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Logger.info("SFSDK", "AppLovin ==> " + ad.getFormat().getDisplayName() + " Ad display successfully, the adUnitId is " + ad.getAdUnitId());
        AdHelper.logAdEvent("sdk_ad_displayed", ad);
        for (AdEventListener listener : this.listeners) {
            listener.onAdDisplayed(wrapAd(ad));
        }
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        Logger.info("SFSDK", "AppLovin ==> The ad view is expanded, the adUnitId is " + ad.getAdUnitId());
        for (AdEventListener listener : this.listeners) {
            listener.onAdExpanded(wrapAd(ad));
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Logger.info("SFSDK", "AppLovin ==> " + ad.getFormat().getDisplayName() + " Ad finish display, the adUnitId is " + ad.getAdUnitId());
        AdHelper.logAdEvent("sdk_ad_hidden", ad);
        // Once a full-screen ad is closed, the next one is requested immediately.
        scheduleLoad(ad.getAdUnitId(), false);
        for (AdEventListener listener : this.listeners) {
            listener.onAdHidden(wrapAd(ad));
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // Auto-refresh is switched on when a request starts and off when it fails or succeeds, so
        // it stays on only while a request is in flight.
        this.adLoader.setAutoRefresh(false);
        Logger.error("SFSDK", "AppLovin ==> Ad load failed, the adUnitId is " + adUnitId + "\n" + buildErrorDetails(error));
        // Failed loads go through the backoff path, unlike the display and hide reloads.
        scheduleLoad(adUnitId, true);
        MaxErrorInfo errInfo = new MaxErrorInfo(error);
        for (AdEventListener listener : this.listeners) {
            listener.onAdLoadFailed(adUnitId, errInfo);
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        this.adLoader.setAutoRefresh(false);
        Logger.info("SFSDK", "AppLovin ==> " + ad.getFormat().getDisplayName() + " Ad load successfully, the adUnitId is " + ad.getAdUnitId());

        // Clearing the cached wrapper makes wrapAd below build a fresh MaxAdInfo from the ad that
        // just loaded instead of reusing one from an earlier ad.
        this.retryAttempt = 0;
        this.adCache.remove(ad.getAdUnitId());

        AdHelper.logAdEvent("sdk_ad_loaded", ad);
        for (AdEventListener listener : this.listeners) {
            listener.onAdLoaded(wrapAd(ad));
        }
    }

    @Override
    public void onAdRequestStarted(String adUnitId) {
        this.adLoader.setAutoRefresh(true);
        Logger.info("SFSDK", "AppLovin ==> Start request an ad, the adUnitId is " + adUnitId);
        for (AdEventListener listener : this.listeners) {
            listener.onAdRequestStarted(adUnitId);
        }
    }

    /**
     * Native clicks reach listeners through the same onAdClicked as other formats and are logged
     * under the same event name.
     */
    @Override
    public void onNativeAdClicked(MaxAd ad) {
        Logger.info("SFSDK", "AppLovin ==> " + ad.getFormat().getDisplayName() + " Ad was clicked by user, the adUnitId is " + ad.getAdUnitId());
        AdHelper.logAdEvent("sdk_ad_click", ad);
        for (AdEventListener listener : this.listeners) {
            listener.onAdClicked(wrapAd(ad));
        }
    }

    @Override
    public void onNativeAdExpired(MaxAd ad) {
        Logger.info("SFSDK", "AppLovin ==> " + ad.getFormat().getDisplayName() + " Ad have expired, the adUnitId is " + ad.getAdUnitId());
        // Expiry triggers an immediate reload; listeners are not told about it.
        scheduleLoad(ad.getAdUnitId(), false);
    }

    @Override
    public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
        this.adLoader.setAutoRefresh(false);
        Logger.error("SFSDK", "AppLovin ==> Native Ad load failed, the adUnitId is " + adUnitId + "\n" + buildErrorDetails(error));
        scheduleLoad(adUnitId, true);
        for (AdEventListener listener : this.listeners) {
            // Listeners receive the same onAdLoadFailed as for other formats, but each one gets
            // its own MaxErrorInfo here.
            listener.onAdLoadFailed(adUnitId, new MaxErrorInfo(error));
        }
    }

    @Override
    public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd maxAd) {
        this.adLoader.setAutoRefresh(false);
        Logger.info("SFSDK", "AppLovin ==> " + maxAd.getFormat().getDisplayName() + " Ad load successfully, the adUnitId is " + maxAd.getAdUnitId());

        this.retryAttempt = 0;
        this.adCache.remove(maxAd.getAdUnitId());

        // The view is attached to the fresh wrapper, and the wrapAd call in the loop below returns
        // that same object, so listeners see the view.
        wrapAd(maxAd).setNativeAdView(nativeAdView);
        AdHelper.logAdEvent("sdk_ad_loaded", maxAd);
        // Release the previously shown native ad before replacing it
        if (this.nativeAd != null) {
            // The old ad is destroyed only when the controller's ad object is a MaxNativeAdLoader;
            // otherwise the reference is simply replaced.
            if (this.adLoader.getAdObject() instanceof MaxNativeAdLoader) {
                ((MaxNativeAdLoader) this.adLoader.getAdObject()).destroy(this.nativeAd);
            }
        }
        this.nativeAd = maxAd;

        ViewGroup adView = this.adLoader.getContainer();
        // If either the container or the new view is null, the container is left as it was and
        // still shows any earlier view.
        if (adView != null && nativeAdView != null) {
            adView.removeAllViews();
            adView.addView(nativeAdView);
        }
        for (AdEventListener listener : this.listeners) {
            listener.onAdLoaded(wrapAd(maxAd));
        }
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        Logger.info("SFSDK", "AppLovin ==> " + ad.getFormat().getDisplayName() + " Ad user should grant user a reward, the adUnitId is " + ad.getAdUnitId());
        // The reward event is logged before listeners are told, and each listener gets a new
        // MaxRewardInfo.
        AdHelper.logRewardEvent("sdk_ad_rewarded", ad, reward);
        for (AdEventListener listener : this.listeners) {
            listener.onUserRewarded(wrapAd(ad), new MaxRewardInfo(reward));
        }
    }

    /**
     * Returns the cached wrapper for the ad's unit, creating and storing one on first use. Because
     * the key is the unit id, later MaxAd objects of that unit get the wrapper built from the
     * first one until a load removes it.
     */
    private MaxAdInfo wrapAd(MaxAd ad) {
        String adUnitId = ad.getAdUnitId();
        MaxAdInfo adInfo = adCache.get(adUnitId);
        if (adInfo == null) {
            adInfo = new MaxAdInfo(ad);
            adCache.put(adUnitId, adInfo);
        }
        return adInfo;
    }
}
