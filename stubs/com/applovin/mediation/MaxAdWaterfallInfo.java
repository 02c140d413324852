// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): only what this project calls.
package com.applovin.mediation;

import java.util.List;

public interface MaxAdWaterfallInfo {

    String getName();

    String getTestName();

    List<MaxNetworkResponseInfo> getNetworkResponses();
}
