// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): only what this project calls.
package com.applovin.sdk;

import com.applovin.mediation.MaxSegmentCollection;

import java.util.List;

public class AppLovinSdkInitializationConfiguration {
    private final String sdkKey;
    /**
     * Only the SDK key and test device ids can be read back here; the mediation provider,
     * exception handler flag, segments and ad unit ids are kept but nothing reads them, unlike the
     * AppLovin SDK, which applies them when it initializes.
     */
    private final String mediationProvider;
    private final boolean exceptionHandlerEnabled;
    private final MaxSegmentCollection segmentCollection;
    private final List<String> adUnitIds;
    private final List<String> testDeviceAdvertisingIds;

    private AppLovinSdkInitializationConfiguration(Builder builder) {
        this.sdkKey = builder.sdkKey;
        this.mediationProvider = builder.mediationProvider;
        this.exceptionHandlerEnabled = builder.exceptionHandlerEnabled;
        this.segmentCollection = builder.segmentCollection;
        this.adUnitIds = builder.adUnitIds;
        this.testDeviceAdvertisingIds = builder.testDeviceAdvertisingIds;
    }

    public static Builder builder(String sdkKey) {
        return new Builder(sdkKey);
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public List<String> getTestDeviceAdvertisingIds() {
        return testDeviceAdvertisingIds;
    }

    public static class Builder {
        private final String sdkKey;
        private String mediationProvider;
        private boolean exceptionHandlerEnabled = true;
        private MaxSegmentCollection segmentCollection;
        private List<String> adUnitIds;
        private List<String> testDeviceAdvertisingIds;

        private Builder(String sdkKey) {
            this.sdkKey = sdkKey;
        }

        public Builder setMediationProvider(String mediationProvider) {
            this.mediationProvider = mediationProvider;
            return this;
        }

        public Builder setExceptionHandlerEnabled(boolean enabled) {
            this.exceptionHandlerEnabled = enabled;
            return this;
        }

        public Builder setSegmentCollection(MaxSegmentCollection segmentCollection) {
            this.segmentCollection = segmentCollection;
            return this;
        }

        public Builder setAdUnitIds(List<String> adUnitIds) {
            this.adUnitIds = adUnitIds;
            return this;
        }

        public Builder setTestDeviceAdvertisingIds(List<String> ids) {
            this.testDeviceAdvertisingIds = ids;
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration(this);
        }
    }
}
