// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): only what this project calls.
package com.applovin.sdk;

public class AppLovinMediationProvider {
    public static final String MAX = "max";
}
