// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): only what this project calls.
package com.applovin.sdk;

import android.net.Uri;

public class AppLovinTermsAndPrivacyPolicyFlowSettings {
    /**
     * Unlike AppLovin, no consent flow runs here: enabled, the URIs and the GDPR alert flag are
     * only stored.
     */
    private boolean enabled;
    private Uri privacyPolicyUri;
    private Uri termsOfServiceUri;
    private boolean showAlertInGdpr;
    private AppLovinSdkConfiguration.ConsentFlowUserGeography debugUserGeography;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPrivacyPolicyUri(Uri uri) {
        this.privacyPolicyUri = uri;
    }

    public void setTermsOfServiceUri(Uri uri) {
        this.termsOfServiceUri = uri;
    }

    public void setShowTermsAndPrivacyPolicyAlertInGdpr(boolean show) {
        this.showAlertInGdpr = show;
    }

    public void setDebugUserGeography(AppLovinSdkConfiguration.ConsentFlowUserGeography geography) {
        this.debugUserGeography = geography;
    }

    public AppLovinSdkConfiguration.ConsentFlowUserGeography getDebugUserGeography() {
        return debugUserGeography;
    }
}
