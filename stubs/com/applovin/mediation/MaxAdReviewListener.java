// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): only what this project calls.
package com.applovin.mediation;

public interface MaxAdReviewListener {

    void onCreativeIdGenerated(String creativeId, MaxAd ad);
}
