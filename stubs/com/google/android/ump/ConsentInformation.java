// Stand-in for Google UMP (com.google.android.ump:user-messaging-platform, not served): only what this project calls.
package com.google.android.ump;

import android.app.Activity;

/**
 * The consent state of this device, answered at once: "not required" (1) unless UmpStandIn says
 * consent is required or the debug geography is the EEA; then "required" (2) with a form to show,
 * until the form has been completed ("obtained", 3).
 */
public class ConsentInformation {
    private static final ConsentInformation instance = new ConsentInformation();
    private volatile int consentStatus;
    private volatile boolean consentFormAvailable;

    static ConsentInformation get() {
        return instance;
    }

    void clear() {
        consentStatus = ConsentStatus.UNKNOWN;
        consentFormAvailable = false;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
        FormError error = UmpStandIn.updateError;
        if (error != null) {
            failureListener.onConsentInfoUpdateFailure(error);
            return;
        }
        ConsentDebugSettings debug = params.getConsentDebugSettings();
        boolean required = UmpStandIn.consentRequired
                || (debug != null && debug.getDebugGeography() == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA);
        if (!required) {
            consentStatus = ConsentStatus.NOT_REQUIRED;
        } else if (consentStatus != ConsentStatus.OBTAINED) {
            consentStatus = ConsentStatus.REQUIRED;
        }
        consentFormAvailable = required;
        successListener.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean isConsentFormAvailable() {
        return consentFormAvailable;
    }

    public boolean canRequestAds() {
        return consentStatus == ConsentStatus.NOT_REQUIRED || consentStatus == ConsentStatus.OBTAINED;
    }

    void setConsentStatus(int consentStatus) {
        this.consentStatus = consentStatus;
    }

    public @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
