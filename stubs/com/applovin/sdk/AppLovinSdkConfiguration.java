// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): only what this project calls.
package com.applovin.sdk;

import java.util.List;

/**
 * What initialization reports: the device's country, test mode when test devices are listed, no
 * Amazon ad units, and the debug user geography if one was set.
 */
public class AppLovinSdkConfiguration {
    private final String countryCode;
    private final boolean testModeEnabled;
    private final List<String> enabledAmazonAdUnitIds;
    private final ConsentFlowUserGeography consentFlowUserGeography;

    AppLovinSdkConfiguration(String countryCode, boolean testModeEnabled, List<String> enabledAmazonAdUnitIds,
            ConsentFlowUserGeography consentFlowUserGeography) {
        this.countryCode = countryCode;
        this.testModeEnabled = testModeEnabled;
        this.enabledAmazonAdUnitIds = enabledAmazonAdUnitIds;
        this.consentFlowUserGeography = consentFlowUserGeography;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public boolean isTestModeEnabled() {
        return testModeEnabled;
    }

    public List<String> getEnabledAmazonAdUnitIds() {
        return enabledAmazonAdUnitIds;
    }

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return consentFlowUserGeography;
    }

    public enum ConsentFlowUserGeography {
        UNKNOWN,
        GDPR,
        OTHER
    }
}
