/*
 * Wraps the AppLovin MAX SDK for the app: it builds ad objects by format and hands them to
 * MaxAdController, initializes the SDK from a PrivacyConfig, shows the consent flow, sets privacy
 * flags and reports ad events to AdAnalytics. createAd and createAdInContainer both delegate to
 * createAdWithListener, which sizes banner-style views and optionally attaches them before wiring
 * the controller. initializeSdk stores the config in SdkManager and applies SDK settings before
 * calling initialize. On success it builds ConsentData, stores it in AppLovinAdManager and passes
 * it to the callback. logAdStatus, logAdEvent and logRewardEvent all funnel into
 * logAdEventDetails.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxSegment;
import com.applovin.mediation.MaxSegmentCollection;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.sdk.AppLovinCmpError;
import com.applovin.sdk.AppLovinCmpService;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.applovin.sdk.AppLovinTermsAndPrivacyPolicyFlowSettings;

import app.analytics.AdAnalytics;
import app.applovin.MaxCmpErrorInfo;
import app.applovin.MaxAdController;
import app.tracking.ConsentData;
import app.tracking.PrivacyConfig;
import app.tracking.RoleInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ads.api.AdListener;
import ads.api.CmpErrorInfo;
import api.ResultCallback;
import api.ValueCallback;
import app.errors.ErrorCodeMapper;
import sdk.ads.AppLovinAdManager;
import sdk.ads.SdkManager;

public abstract class AdHelper {

	/**
	 * Passes a null container and listener, so a view-format ad is not added to any layout.
	 */
	public static MaxAdController createAd(Activity activity, String adUnitId, MaxAdFormat adFormat) {
		return createAdWithListener(activity, adUnitId, adFormat, null, null);
	}

	// Creates the ad and, for view formats, adds its view to the given container
	public static MaxAdController createAdInContainer(Activity activity, String adUnitId, MaxAdFormat adFormat, ViewGroup container) {
		return createAdWithListener(activity, adUnitId, adFormat, container, null);
	}

	// Returns null for formats without a matching MAX ad type
	public static MaxAdController createAdWithListener(Activity activity, String adUnitId, MaxAdFormat adFormat, ViewGroup container, AdListener listener) {
		Object adObject = null;

		// Rewarded ads come from MaxRewardedAd.getInstance keyed by ad unit id. Every other
		// matched format gets a newly constructed object.
		if (adFormat == MaxAdFormat.BANNER) {
			adObject = new MaxAdView(adUnitId, MaxAdFormat.BANNER);
		} else if (adFormat == MaxAdFormat.MREC) {
			adObject = new MaxAdView(adUnitId, MaxAdFormat.MREC);
		} else if (adFormat == MaxAdFormat.LEADER) {
			adObject = new MaxAdView(adUnitId, MaxAdFormat.LEADER);
		} else if (adFormat == MaxAdFormat.INTERSTITIAL) {
			adObject = new MaxInterstitialAd(adUnitId);
		} else if (adFormat == MaxAdFormat.APP_OPEN) {
			adObject = new MaxAppOpenAd(adUnitId);
		} else if (adFormat == MaxAdFormat.REWARDED) {
			adObject = MaxRewardedAd.getInstance(adUnitId);
		} else if (adFormat == MaxAdFormat.NATIVE) {
			adObject = new MaxNativeAdLoader(adUnitId);
		}

		// Only banner, MREC and leader produce a MaxAdView, so only these get layout params and a
		// container.
		if (adObject instanceof MaxAdView) {
			configureAdView(activity, (MaxAdView) adObject, adFormat, container);
		}

		if (adObject != null) {
			// The container and lifecycle callback are set before attachListeners, so both are
			// already in place when listeners are wired.
			MaxAdController ad = MaxAdController.create(activity, adObject, adUnitId, adFormat);
			ad.setContainer(container);
			ad.setLifecycleCallback(listener);
			ad.attachListeners();
			return ad;
		}
		// Any format not matched above leaves adObject null and ends here.
		return null;
	}

	private static void configureAdView(Activity activity, MaxAdView view, MaxAdFormat adFormat, ViewGroup container) {
		// A banner spans the full width, and its height is the adaptive height for width -1,
		// converted to pixels. For example, 50 dp at density 2.0 gives 100 px.
		if (adFormat == MaxAdFormat.BANNER) {
			int height = adFormat.getAdaptiveSize(-1, activity).getHeight();
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppLovinSdkUtils.dpToPx(activity, height)));
		} else {
			// Fixed-size formats use the format's dp size. For example, MREC 300x250 dp at density
			// 3.0 becomes 900x750 px.
			AppLovinSdkUtils.Size size = adFormat.getSize();
			if (size.getWidth() > 0 && size.getHeight() > 0) {
				int width = AppLovinSdkUtils.dpToPx(activity, size.getWidth());
				int height = AppLovinSdkUtils.dpToPx(activity, size.getHeight());
				view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
			} else {
				// A format reporting a zero or negative dimension fills its parent instead.
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}

		view.setBackgroundColor(activity.getResources().getColor(ColorRes.colorBannerBackground));

		// With a null container the view stays detached, and the caller must add it to a layout.
		if (container != null) {
			container.addView(view);
		}
	}

	/**
	 * The callback gets null on success or a MaxCmpErrorInfo wrapping the SDK error. A null
	 * callback is skipped.
	 */
	public static void showConsentFlow(Activity activity, ResultCallback<CmpErrorInfo> callback) {
		AppLovinCmpService cmpService = AppLovinSdk.getInstance(activity.getApplicationContext()).getCmpService();
		cmpService.showCmpForExistingUser(activity, (AppLovinCmpError error) -> {
			if (callback != null) {
				if (error == null) {
					callback.onResult(null);
				} else {
					callback.onResult(new MaxCmpErrorInfo(error));
				}
			}
		});
	}

	/**
	 * The config is stored in SdkManager first, before any SDK setup happens.
	 */
	public static void initializeSdk(Context context, PrivacyConfig privacyConfig, ValueCallback<ConsentData> callback) {
		SdkManager.getInstance().setSdkConfig(privacyConfig);
		String sdkKey = AdAnalytics.getApplovinSdkKey();
		// An empty or null key from AdAnalytics falls back to a fixed key string.
		if (TextUtils.isEmpty(sdkKey)) {
			sdkKey = "YOUR_APPLOVIN_SDK_KEY";
		}
		// Each element is cast to MaxSegment, so an element of another type throws
		// ClassCastException. A null or empty list leaves segmentCollection null.
		List<?> blockedEvents = privacyConfig.getBlockedEvents();
		MaxSegmentCollection segmentCollection = null;
		if (blockedEvents != null && !blockedEvents.isEmpty()) {
			MaxSegmentCollection.Builder collectionBuilder = MaxSegmentCollection.builder();
			for (Object event : blockedEvents) {
				collectionBuilder.addSegment((MaxSegment) event);
			}
			segmentCollection = collectionBuilder.build();
		}
		// The list-valued config getters feed the ad unit and test device lists, and the reporting
		// flag drives the exception handler.
		final AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration
				.builder(sdkKey)
				.setMediationProvider(AppLovinMediationProvider.MAX)
				.setExceptionHandlerEnabled(privacyConfig.isReportingEnabled())
				.setSegmentCollection(segmentCollection)
				.setAdUnitIds(privacyConfig.getDispatchUrls())
				.setTestDeviceAdvertisingIds(privacyConfig.getTrustedHosts())
				.build();

		// These settings are applied before initialize is called below.
		AppLovinSdkSettings settings = AppLovinSdk.getInstance(context).getSettings();
		settings.setMuted(privacyConfig.isDebugMode());
		settings.setVerboseLogging(privacyConfig.isTestMode());
		settings.setCreativeDebuggerEnabled(privacyConfig.isTrackingEnabled());
		// A non-empty user key wins; otherwise the current uid from AdAnalytics is used.
		if (!TextUtils.isEmpty(privacyConfig.getUserKey())) {
			settings.setUserIdentifier(privacyConfig.getUserKey());
		} else {
			settings.setUserIdentifier(AdAnalytics.getCurrentUid());
		}
		// Each header entry becomes one SDK extra parameter with the same key and value.
		Map<String, String> headers = privacyConfig.getHeaders();
		if (headers != null && !headers.isEmpty()) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				settings.setExtraParameter(e.getKey(), e.getValue());
			}
		}
		if (AdAnalytics.isDataDirSuffixEnabled()) {
			settings.setExtraParameter("disable_set_data_dir_suffix", "true");
		}
		PrivacyConfig.ConsentOptions consent = privacyConfig.getConsent();
		// The terms and privacy flow is configured only when personalized ads and analytics are
		// both allowed. Inside this branch setEnabled therefore always receives true.
		if (consent != null && consent.isPersonalizedAds() && consent.isAnalyticsAllowed()) {
			AppLovinTermsAndPrivacyPolicyFlowSettings termsSettings = settings.getTermsAndPrivacyPolicyFlowSettings();
			termsSettings.setEnabled(consent.isPersonalizedAds());
			termsSettings.setPrivacyPolicyUri(consent.getPrivacyUri());
			termsSettings.setTermsOfServiceUri(consent.getTermsUri());
			termsSettings.setShowTermsAndPrivacyPolicyAlertInGdpr(consent.isMarketingAllowed());
			ConsentData.Regulation regulation = consent.getRegulation();
			if (regulation != null) {
				// The mapping is by enum name, so a Regulation constant with no same-named
				// geography throws IllegalArgumentException.
				termsSettings.setDebugUserGeography(AppLovinSdkConfiguration.ConsentFlowUserGeography.valueOf(regulation.name()));
			}
		}
		AppLovinSdk.getInstance(context).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
			@Override
			public void onSdkInitialized(AppLovinSdkConfiguration sdkConfiguration) {
				AdHelper.logAdStatus("sdk_ad_init_success");

				// ConsentData is filled from the returned configuration: country code, test-mode
				// flag and Amazon ad unit ids.
				ConsentData consent = new ConsentData();
				consent.setConsentString(sdkConfiguration.getCountryCode());
				consent.setConsentGiven(sdkConfiguration.isTestModeEnabled());
				consent.setVendors(sdkConfiguration.getEnabledAmazonAdUnitIds());
				AppLovinSdkConfiguration.ConsentFlowUserGeography regulation = sdkConfiguration.getConsentFlowUserGeography();
				// A null geography maps to a null regulation, while other values map by name.
				consent.setRegulation(regulation == null ? null : ConsentData.Regulation.valueOf(regulation.name()));
				AppLovinAdManager.getInstance().setConsentData(consent);
				// The callback is invoked without a null check, so initializeSdk needs a non-null
				// callback, unlike showConsentFlow.
				callback.accept(consent);
			}
		});
	}

	public static void logAdStatus(String adStatus) {
		logAdEventDetails(adStatus, null, null, null, null);
	}

	public static void logAdEvent(String adStatus, MaxAd ad) {
		logAdEventDetails(adStatus, null, ad, null, null);
	}

	public static void logRewardEvent(String adStatus, MaxAd ad, MaxReward reward) {
		logAdEventDetails(adStatus, null, ad, reward, null);
	}

	/**
	 * Builds an ordered LinkedHashMap and sends it as a single sdk_ad_event. The map keeps
	 * insertion order, and any exception is printed and swallowed, so logging never propagates
	 * failures to callers.
	 */
	public static void logAdEventDetails(String adStatus, String id, MaxAd ad, MaxReward reward, MaxError error) {
		try {
			LinkedHashMap<String, Object> args = new LinkedHashMap<>();
			args.put("ad_platform", "AppLovin");
			args.put("ad_status", adStatus);
			// This ad_id is later replaced by the ad's unit id when an ad is given.
			if (!TextUtils.isEmpty(id)) {
				args.put("ad_id", id);
			}
			MaxAdWaterfallInfo waterfall = null;
			if (ad != null) {
				args.put("ad_type", ad.getFormat().getLabel());
				args.put("ad_id", ad.getAdUnitId());
				args.put("ad_place", ad.getPlacement());
				args.put("ad_network_name", ad.getNetworkName());
				args.put("ad_network_placement", ad.getNetworkPlacement());
				args.put("ad_creative_id", ad.getCreativeId());
				args.put("ad_money", ad.getRevenue()); //USD
				args.put("currency", "USD");
				waterfall = ad.getWaterfall();
			}
			if (reward != null) {
				args.put("ad_reward_amount", reward.getAmount());
			}
			// An error's waterfall overrides the ad's waterfall when both are present.
			if (error != null) {
				args.put("ad_error_code", ErrorCodeMapper.map(error.getCode()));
				args.put("ad_error_message", error.getMessage());
				args.put("ad_mediated_network_error_code", error.getMediatedNetworkErrorCode());
				args.put("ad_mediated_network_error_message", error.getMediatedNetworkErrorMessage());
				waterfall = error.getWaterfall();
			}
			if (waterfall != null) {
				args.put("ad_waterfall_name", waterfall.getName());
				args.put("ad_waterfall_test_name", waterfall.getTestName());
			}
			// Role and server fields are added only when AdAnalytics has game data.
			RoleInfo role = AdAnalytics.getGameData();
			if (role != null) {
				args.put("role_id", role.getRoleId());
				args.put("role_name", role.getRoleName());
				args.put("server_id", role.getServerId());
				args.put("server_name", role.getServerName());
			}
			AdAnalytics.trackEvent("sdk_ad_event", args);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The do-not-sell flag is the inverse of consent: true gives doNotSell=false and
	 * hasUserConsent=true.
	 */
	public static void setPrivacyConsent(boolean consentToCollectData) {
		AppLovinPrivacySettings.setDoNotSell(!consentToCollectData);
		AppLovinPrivacySettings.setHasUserConsent(consentToCollectData);
	}
}
