package sdk.ads;

import app.ads.AdHelper;
import app.consent.ConsentManager;
import app.tracking.PrivacyConfig;

/**
 * Holds the ad SDK config the game gave to AdHelper.initializeSdk and hands consent changes on to MAX.
 */
public class SdkManager {
    private static SdkManager instance;
    // An empty config until initializeSdk runs: no consent options, so the consent flow is off.
    private volatile PrivacyConfig sdkConfig = new PrivacyConfig.PrivacyConfigBuilder().build();

    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public PrivacyConfig getSdkConfig() {
        return sdkConfig;
    }

    public void setSdkConfig(PrivacyConfig sdkConfig) {
        if (sdkConfig != null) {
            this.sdkConfig = sdkConfig;
        }
    }

    /**
     * Runs when the UMP flow completed or was not needed: MAX gets the user's consent state.
     */
    public void onConsentUpdated() {
        AdHelper.setPrivacyConsent(ConsentManager.getInstance().isConsentObtained());
    }
}
