// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): only what this project calls.
package com.applovin.sdk;

import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * One SDK per process; initialize answers at once on the calling thread.
 */
public class AppLovinSdk {
    /**
     * Each getInstance call repoints AppLovinStandIn's context, and initialize stores its
     * configuration there.
     */
    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinCmpService cmpService = new AppLovinCmpService();

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        AppLovinStandIn.context = context.getApplicationContext();
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinCmpService getCmpService() {
        return cmpService;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        AppLovinStandIn.initialization = configuration;
        List<String> testDevices = configuration.getTestDeviceAdvertisingIds();
        AppLovinSdkConfiguration.ConsentFlowUserGeography geography = settings.getTermsAndPrivacyPolicyFlowSettings().getDebugUserGeography();
        // The country is the default locale's, and the geography is only the debug setting, or
        // UNKNOWN without one.
        AppLovinSdkConfiguration sdkConfiguration = new AppLovinSdkConfiguration(
                Locale.getDefault().getCountry(),
                testDevices != null && !testDevices.isEmpty(),
                Collections.<String>emptyList(),
                geography != null ? geography : AppLovinSdkConfiguration.ConsentFlowUserGeography.UNKNOWN);
        if (listener != null) {
            listener.onSdkInitialized(sdkConfiguration);
        }
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
