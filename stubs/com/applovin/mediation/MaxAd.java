// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): only what this project calls.
package com.applovin.mediation;

public interface MaxAd {

    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    String getNetworkPlacement();

    String getPlacement();

    String getCreativeId();

    double getRevenue();

    MaxAdWaterfallInfo getWaterfall();
}
