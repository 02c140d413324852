package ads.api;

/**
 * Hears the life of an ad: request, load, display, clicks, hide and rewards.
 */
public interface AdEventListener {

    void onAdRequestStarted(String adUnitId);

    void onAdLoaded(AdInfo ad);

    void onAdLoadFailed(String adUnitId, ErrorInfo error);

    void onAdDisplayed(AdInfo ad);

    void onAdDisplayFailed(AdInfo ad, ErrorInfo error);

    void onAdClicked(AdInfo ad);

    void onAdHidden(AdInfo ad);

    void onAdExpanded(AdInfo ad);

    void onAdCollapsed(AdInfo ad);

    void onUserRewarded(AdInfo ad, RewardInfo reward);
}
