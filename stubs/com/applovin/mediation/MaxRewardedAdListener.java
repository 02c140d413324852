// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): only what this project calls.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
