/*
 * Wraps a single AppLovin MAX ad object, held as a plain Object, behind the AdDisplay interface.
 * Every call is routed by testing the object's runtime type against MaxAdView, MaxAppOpenAd,
 * MaxInterstitialAd, MaxRewardedAd and MaxNativeAdLoader. Three dispatchers are created with the
 * controller. The add listener methods register app listeners on them, and attachListeners
 * connects them to the SDK object. No other method sets SDK listeners, so attachListeners must run
 * before loadAd for load callbacks to reach the dispatchers. Each SDK call is wrapped in a catch
 * that prints and continues, and an object of any other type makes the type-switched methods do
 * nothing.
 */
package app.applovin;

import android.app.Activity;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;

import java.lang.ref.WeakReference;

import ads.api.AdDisplay;
import ads.api.AdEventListener;
import ads.api.AdListener;
import ads.api.AdRevenueListener;
import ads.api.CreativeReviewListener;
import ads.callback.MaxAdEventDispatcher;
import ads.callback.MaxCreativeReviewDispatcher;
import ads.callback.MaxRevenueTracker;

/**
 * Local MAX adapter - directly calls MAX SDK methods.
 */
public class MaxAdController implements AdDisplay {

    /**
     * The concrete type of this object is fixed at creation and selects the branch in every
     * type-switched method.
     */
    private final Object adObject;
    private final String adUnitId;
    private final MaxAdFormat adFormat;
    /**
     * The dispatcher is given this controller, and it serves as the ad, request and native
     * listener for the wrapped SDK object.
     */
    private final MaxAdEventDispatcher adListener = new MaxAdEventDispatcher(this);
    private final MaxCreativeReviewDispatcher adReviewListener = new MaxCreativeReviewDispatcher();
    private final MaxRevenueTracker revenueListener = new MaxRevenueTracker();

    private ViewGroup container;
    private boolean autoRefresh;

    // Activity the ad was created for
    private WeakReference<Activity> activityRef;

    /**
     * Private, so instances come only through create; the activity is held weakly so this
     * controller does not keep it alive.
     */
    private MaxAdController(Activity activity, Object adObject, String adUnitId, MaxAdFormat adFormat) {
        this.activityRef = new WeakReference<>(activity);
        this.adObject = adObject;
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public static MaxAdController create(Activity activity, Object adObject, String adUnitId, MaxAdFormat adFormat) {
        return new MaxAdController(activity, adObject, adUnitId, adFormat);
    }

    // AdDisplay interface implementation

    @Override
    public void addAdEventListener(AdEventListener listener) {
        adListener.addListener(listener);
    }

    @Override
    public void startAutoRefresh() {
        try {
            // Only MaxAdView objects refresh; for every other type this is a no-op.
            if (this.adObject instanceof MaxAdView) {
                MaxAdView maxAdView = (MaxAdView) this.adObject;
                maxAdView.startAutoRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addRevenueListener(AdRevenueListener listener) {
        revenueListener.addListener(listener);
    }

    @Override
    public void addCreativeReviewListener(CreativeReviewListener listener) {
        adReviewListener.addListener(listener);
    }

    @Override
    public void showAd(String placement, Activity activity) {
        try {
            // App-open ads are shown with the placement alone; the activity argument is not passed
            // to them.
            if (this.adObject instanceof MaxAppOpenAd) {
                MaxAppOpenAd maxAppOpenAd = (MaxAppOpenAd) this.adObject;
                maxAppOpenAd.showAd(placement);
            } else if (this.adObject instanceof MaxInterstitialAd) {
                // Interstitial ads take the placement and the activity
                MaxInterstitialAd maxInterstitialAd = (MaxInterstitialAd) this.adObject;
                maxInterstitialAd.showAd(placement, activity);
            } else if (this.adObject instanceof MaxRewardedAd) {
                // Rewarded ads take the placement and the activity
                MaxRewardedAd maxRewardedAd = (MaxRewardedAd) this.adObject;
                maxRewardedAd.showAd(placement, activity);
            } else {
                // MaxAdView and native loaders have no show call here, so showing them only
                // records the placement through setPlacement, which ignores any other type.
                setPlacement(placement);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopAutoRefresh() {
        try {
            if (this.adObject instanceof MaxAdView) {
                MaxAdView maxAdView = (MaxAdView) this.adObject;
                // Set the extra parameter to allow immediate pause
                maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
                // The extra parameter has to be set before this call for it to affect this stop.
                maxAdView.stopAutoRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isFullscreenAd() {
        // A controller created with a null format reports false instead of throwing.
        return this.adFormat != null && this.adFormat.isFullscreenAd();
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setLifecycleCallback(AdListener callback) {
        // No-op
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public Object getAdObject() {
        return adObject;
    }

    @Override
    public void setPlacement(String placement) {
        try {
            if (this.adObject instanceof MaxAdView) {
                MaxAdView maxAdView = (MaxAdView) this.adObject;
                // Only banners and native loaders take a placement here; the full-screen types
                // receive theirs in showAd.
                maxAdView.setPlacement(placement);
            } else if (this.adObject instanceof MaxNativeAdLoader) {
                MaxNativeAdLoader maxNativeAdLoader = (MaxNativeAdLoader) this.adObject;
                maxNativeAdLoader.setPlacement(placement);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setExtraParameter(String key, String value) {
        try {
            // All five supported types accept extra parameters; any other object drops the pair.
            if (this.adObject instanceof MaxAdView) {
                MaxAdView maxAdView = (MaxAdView) this.adObject;
                maxAdView.setExtraParameter(key, value);
            } else if (this.adObject instanceof MaxAppOpenAd) {
                MaxAppOpenAd maxAppOpenAd = (MaxAppOpenAd) this.adObject;
                maxAppOpenAd.setExtraParameter(key, value);
            } else if (this.adObject instanceof MaxInterstitialAd) {
                MaxInterstitialAd maxInterstitialAd = (MaxInterstitialAd) this.adObject;
                maxInterstitialAd.setExtraParameter(key, value);
            } else if (this.adObject instanceof MaxRewardedAd) {
                MaxRewardedAd maxRewardedAd = (MaxRewardedAd) this.adObject;
                maxRewardedAd.setExtraParameter(key, value);
            } else if (this.adObject instanceof MaxNativeAdLoader) {
                MaxNativeAdLoader maxNativeAdLoader = (MaxNativeAdLoader) this.adObject;
                maxNativeAdLoader.setExtraParameter(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadAd() {
        try {
            if (this.adObject instanceof MaxAdView) {
                MaxAdView maxAdView = (MaxAdView) this.adObject;
                maxAdView.loadAd();
                // Every MaxAdView load is followed by startAutoRefresh, so a banner keeps
                // refreshing after loading until stopAutoRefresh is called.
                maxAdView.startAutoRefresh();
            } else if (this.adObject instanceof MaxAppOpenAd) {
                MaxAppOpenAd maxAppOpenAd = (MaxAppOpenAd) this.adObject;
                maxAppOpenAd.loadAd();
            } else if (this.adObject instanceof MaxInterstitialAd) {
                MaxInterstitialAd maxInterstitialAd = (MaxInterstitialAd) this.adObject;
                maxInterstitialAd.loadAd();
            } else if (this.adObject instanceof MaxRewardedAd) {
                MaxRewardedAd maxRewardedAd = (MaxRewardedAd) this.adObject;
                maxRewardedAd.loadAd();
            } else if (this.adObject instanceof MaxNativeAdLoader) {
                // Native loaders get no request listener in attachListeners, so the
                // request-started event is raised here by hand, before loadAd, to keep it ahead of
                // the load callbacks.
                this.adListener.onAdRequestStarted(this.adUnitId);

                MaxNativeAdLoader maxNativeAdLoader = (MaxNativeAdLoader) this.adObject;
                maxNativeAdLoader.loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void attachListeners() {
        try {
            if (this.adObject instanceof MaxAdView) {
                MaxAdView maxAdView = (MaxAdView) this.adObject;
                // Banners and the full-screen types use the same dispatcher as both ad listener
                // and request listener, plus the shared review and revenue trackers. Calling
                // attachListeners again sets the same objects again.
                maxAdView.setListener(adListener);
                maxAdView.setRequestListener(adListener);
                maxAdView.setAdReviewListener(adReviewListener);
                maxAdView.setRevenueListener(revenueListener);
            } else if (this.adObject instanceof MaxAppOpenAd) {
                MaxAppOpenAd maxAppOpenAd = (MaxAppOpenAd) this.adObject;
                maxAppOpenAd.setListener(adListener);
                maxAppOpenAd.setRequestListener(adListener);
                maxAppOpenAd.setAdReviewListener(adReviewListener);
                maxAppOpenAd.setRevenueListener(revenueListener);
            } else if (this.adObject instanceof MaxInterstitialAd) {
                MaxInterstitialAd maxInterstitialAd = (MaxInterstitialAd) this.adObject;
                maxInterstitialAd.setListener(adListener);
                maxInterstitialAd.setRequestListener(adListener);
                maxInterstitialAd.setAdReviewListener(adReviewListener);
                maxInterstitialAd.setRevenueListener(revenueListener);
            } else if (this.adObject instanceof MaxRewardedAd) {
                MaxRewardedAd maxRewardedAd = (MaxRewardedAd) this.adObject;
                maxRewardedAd.setListener(adListener);
                maxRewardedAd.setRequestListener(adListener);
                maxRewardedAd.setAdReviewListener(adReviewListener);
                maxRewardedAd.setRevenueListener(revenueListener);
            } else if (this.adObject instanceof MaxNativeAdLoader) {
                MaxNativeAdLoader maxNativeAdLoader = (MaxNativeAdLoader) this.adObject;
                // The native loader is wired through setNativeAdListener and gets no request
                // listener, which is why loadAd reports the request start itself.
                maxNativeAdLoader.setNativeAdListener(adListener);
                maxNativeAdLoader.setAdReviewListener(adReviewListener);
                maxNativeAdLoader.setRevenueListener(revenueListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
