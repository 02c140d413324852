/*
 * Gates consent requests and forwards them to a Google UMP-backed controller, which exists only
 * when the UMP ConsentForm class can be found at runtime. requestConsent first checks the config
 * flag and then that a controller exists, and answers the caller with a code-1 StatusError if
 * either check fails. Otherwise it runs the controller's request on the UI thread. The wrapped
 * result may refresh ads, then goes to the caller's callback and to the stored callback field. The
 * query methods return false when there is no controller.
 */
package app.consent;

import android.app.Activity;
import android.content.Context;

import analytics.Analytics;
import app.sdk.SdkInitializer;
import app.thread.ThreadUtils;
import app.tracking.PrivacyConfig;
import ads.api.CmpErrorInfo;
import cmp.ConsentCallback;
import cmp.ConsentFlow;
import log.Logger;
import sdk.ads.SdkManager;

public class ConsentManager implements ConsentFlow {
    private static ConsentManager instance;
    private final UmpConsentController manager;
    private ConsentCallback callback;

    /**
     * Returns null when the UMP class is absent; the error is logged only when the config enables
     * UMP, so apps that leave it off log nothing.
     */
    private UmpConsentController createManager(Context context) {
        if (Analytics.isClassAvailable("com.google.android.ump.ConsentForm")) {
            return new UmpConsentController(context);
        }
        if (isUmpEnabled()) {
            Logger.error("SFSDK", "Could not load Google UMP. Please add the Google User Messaging Platform SDK into your application.");
        }
        return null;
    }

    /**
     * Creates the shared instance lazily on the first call.
     */
    public static ConsentManager getInstance() {
        if (instance == null) {
            instance = new ConsentManager();
        }
        return instance;
    }

    public ConsentManager() {
        manager = createManager(SdkInitializer.getApplication());
    }

    /**
     * A null error means the flow finished without error, and code 4 is what the controller
     * reports when no form is needed; only these two cases notify SdkManager.
     */
    private void refreshAdsIfNeeded(CmpErrorInfo errorInfo) {
        if (errorInfo == null || errorInfo.getCode() == 4) {
            SdkManager.getInstance().onConsentUpdated();
        }
    }

    @Override
    public void requestConsent(final Activity activity, final ConsentCallback callback) {
        if (!isUmpEnabled()) {
            if (callback != null) {
                callback.onResult(new StatusError(1, "Consent flow is not enabled."));
            }
            return;
        }

        if (!isCmpAvailable()) {
            if (callback != null) {
                callback.onResult(new StatusError(1, "A supported CMP is not integrated."));
            }
            return;
        }

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (manager != null) {
                    manager.requestConsentUpdate(activity, new ConsentCallback() {
                        @Override
                        public void onResult(CmpErrorInfo errorInfo) {
                            ConsentManager.this.refreshAdsIfNeeded(errorInfo);
                            if (callback != null) {
                                callback.onResult(errorInfo);
                            }

                            if (ConsentManager.this.callback != null) {
                                ConsentManager.this.callback.onResult(errorInfo);
                            }
                        }
                    });
                }
            }
        });
    }

    public boolean canRequestAds() {
        return manager != null && manager.canRequestAds();
    }

    public boolean isConsentObtained() {
        return manager != null && manager.isConsentObtained();
    }

    public boolean isCmpAvailable() {
        return manager != null;
    }


    /**
     * True only when consent options exist in the SDK config and isPersonalizedAds returns true;
     * null options give false.
     */
    public boolean isUmpEnabled() {
        PrivacyConfig.ConsentOptions consentOptions = SdkManager.getInstance().getSdkConfig().getConsent();
        return consentOptions != null && consentOptions.isPersonalizedAds();
    }

}
