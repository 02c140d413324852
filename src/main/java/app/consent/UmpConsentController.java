/*
 * Drives Google UMP consent in three asynchronous steps: requestConsentUpdate fetches consent
 * info, loadConsentForm loads a form when the status is REQUIRED and a form is available, and
 * showConsentForm presents it. Each path ends in finishFlow, which clears the flow flags and
 * stored state and calls the callback with null on success or with a ConsentFormError. Volatile
 * flags, shared between public calls and UMP listeners, block overlapping flows and double shows.
 * When config requires consent and it is not yet granted, the loaded form is held and shown on the
 * next request. Each stage logs an analytics event with its elapsed time.
 */
package app.consent;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.HashMap;
import java.util.Map;

import analytics.Analytics;
import app.tracking.ConsentData;
import app.tracking.PrivacyConfig;
import ads.api.CmpErrorInfo;
import cmp.ConsentCallback;
import log.Logger;
import sdk.ads.SdkManager;

public class UmpConsentController {
    private final ConsentInformation consentInformation;
    /**
     * Set when an update request starts and cleared only by finishFlow; while it is true, new
     * requests either show the held form or are ignored.
     */
    private volatile boolean consentFlowRunning;
    // When set, a loaded form is stored instead of being shown right away; the next request shows it.
    private volatile boolean holdConsentForm;
    /**
     * True from form.show until the dismiss listener runs; a second show attempt in that window is
     * rejected.
     */
    private volatile boolean consentFormShowing;
    private volatile boolean formLoaded;
    private volatile boolean consentGranted;
    /**
     * Time the last form load took, reported with the show event; finishFlow resets it to 0.
     */
    private long loadDurationMs;
    /**
     * Loaded form kept for a later show; it is non-null while a held flow waits and is cleared by
     * finishFlow.
     */
    private volatile ConsentForm consentForm;
    /**
     * Callback of the flow whose form was loaded, so a later request that shows a held form still
     * reports to the original caller.
     */
    private ConsentCallback pendingCallback;

    public UmpConsentController(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Any status besides the three named constants, for example UNKNOWN, falls through to the
     * unknown message.
     */
    private void logFormCompletion(int consentStatus) {
        if (consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            Logger.info("SFSDK", "Google UMP ==> Consent form completed: User consent not required.");
        } else if (consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
            Logger.info("SFSDK", "Google UMP ==> Consent form completed: User consent required but not yet obtained.");
        } else if (consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
            Logger.info("SFSDK", "Google UMP ==> Consent form completed: User consent obtained.");
        } else {
            Logger.info("SFSDK", "Google UMP ==> Consent form completed: Consent status is unknown.");
        }
    }

    /**
     * If a form is already up, this returns without calling the callback. An unusable activity
     * ends the flow with code 3.
     */
    private void showConsentForm(final Activity activity, ConsentForm form, final ConsentCallback callback) {
        if (consentFormShowing) {
            Logger.warn("SFSDK", "Google UMP ==> Consent form is already showing.");
            return;
        }

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Logger.error("SFSDK", "Google UMP ==> Activity is invalid, skipping show consent form.");
            finishFlow(callback, ConsentFormError.create(3, "Activity is invalid, skipping show consent form."));
            return;
        }

        // Set before show so that a repeated call during the show is rejected; the dismiss
        // listener clears it first.
        consentFormShowing = true;
        Logger.info("SFSDK", "Google UMP ==> Shows the consent form.");
        Map<String, Object> params = new HashMap<>();
        // The show event carries the form's load time, not the show time.
        params.put("consent_duration", loadDurationMs + "ms");
        Analytics.logEvent("sdk_consent_show", params);
        final long startMs = SystemClock.elapsedRealtime();

        form.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
            @Override
            public void onConsentFormDismissed(FormError formError) {
                consentFormShowing = false;

                // Time the form was on screen, measured from just before show until dismissal.
                long durationMs = SystemClock.elapsedRealtime() - startMs;
                int consentStatus = consentInformation.getConsentStatus();
                Map<String, Object> params = new HashMap<>();
                params.put("consent_status", consentStatus);
                params.put("consent_duration", durationMs + "ms");
                Analytics.logEvent("sdk_consent_result", params);

                // The result event above is logged even on error; the error code is then mapped
                // through fromFormError.
                if (formError != null) {
                    Logger.error("SFSDK", "Google UMP ==> Consent form show failed. " + formError.getMessage());
                    finishFlow(callback, ConsentFormError.fromFormError("Consent form show failed.", formError));
                    return;
                }

                logFormCompletion(consentStatus);
                // Null signals success whatever consent status the user ends with.
                finishFlow(callback, null);
            }
        });
    }

    /**
     * A load failure ends the flow with the mapped error; on success, holdConsentForm decides
     * whether the form is shown now.
     */
    private void loadConsentForm(final Activity activity, final ConsentCallback callback) {
        Logger.info("SFSDK", "Google UMP ==> Loads a consent form.");
        final long startMs = SystemClock.elapsedRealtime();

        UserMessagingPlatform.loadConsentForm(activity, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
            @Override
            public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                long durationMs = SystemClock.elapsedRealtime() - startMs;
                Logger.info("SFSDK", "Google UMP ==> Consent info load successfully. (" + durationMs + "ms)");
                // The form, callback and load time are stored before the show decision. This keeps
                // them available when holdConsentForm is set.
                formLoaded = true;

                loadDurationMs = durationMs;
                pendingCallback = callback;
                UmpConsentController.this.consentForm = consentForm;

                // With hold set, the flow stays running with the form stored, and the next
                // requestConsentUpdate call shows it.
                if (!holdConsentForm) {
                    showConsentForm(activity, consentForm, callback);
                }
            }
        }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
            @Override
            public void onConsentFormLoadFailure(FormError formError) {
                Logger.error("SFSDK", "Google UMP ==> Consent form load failed. " + formError.getMessage());
                finishFlow(callback, ConsentFormError.fromFormError("Consent form load failed.", formError));
            }
        });
    }

    /**
     * The flags are cleared before the callback runs, so a callback that starts a new request
     * passes the in-progress check; the stored form, callback and duration are cleared after it
     * returns.
     */
    private void finishFlow(ConsentCallback callback, CmpErrorInfo errorInfo) {
        consentFlowRunning = false;

        holdConsentForm = false;
        if (callback != null) {
            callback.onResult(errorInfo);
        }

        loadDurationMs = 0L;
        consentForm = null;
        pendingCallback = null;
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public void requestConsentUpdate(final Activity activity, final ConsentCallback callback) {
        if (consentInformation == null) {
            finishFlow(callback, ConsentFormError.create(3, "Consent form not ready."));
            return;
        }

        // A request made while a flow is running is dropped, and its callback is never called. A
        // form held back by holdConsentForm is shown now, and the held flow's callback hears it.
        if (consentFlowRunning) {
            if (consentForm != null) {
                showConsentForm(activity, consentForm, pendingCallback);
                return;
            }
            Logger.warn("SFSDK", "Google UMP ==> Consent flow is already in progress.");
            return;
        }

        // Marked running before any asynchronous work, so overlapping calls hit the check above.
        consentFlowRunning = true;
        final long startMs = SystemClock.elapsedRealtime();
        boolean consentRequired = false;
        boolean dataSharing = false;
        PrivacyConfig.ConsentOptions consent = SdkManager.getInstance().getSdkConfig().getConsent();
        ConsentDebugSettings debugSettings = null;
        // Without consent options in the config, consent is not required, the under-age tag is
        // false and no debug settings are sent.
        if (consent != null) {
            consentRequired = consent.isConsentRequired();

            dataSharing = consent.isDataSharing();
            ConsentData.Regulation regulation = consent.getRegulation();
            // GDPR forces test mode with EEA geography for this device's hashed id; OTHER sets
            // non-EEA debug geography without forcing testing; any other regulation leaves
            // debugSettings null.
            if (regulation == ConsentData.Regulation.GDPR) {
                debugSettings = new ConsentDebugSettings.Builder(activity)
                        .setForceTesting(true)
                        .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                        .addTestDeviceHashedId(Analytics.getHashedDeviceId(activity))
                        .build();
            } else if (regulation == ConsentData.Regulation.OTHER) {
                debugSettings = new ConsentDebugSettings.Builder(activity)
                        .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_OTHER)
                        .build();
            }
        }

        // Example: consentRequired true and consentGranted false set hold to true, so the loaded
        // form waits for a second call; consentRequired false shows the form as soon as it loads.
        holdConsentForm = consentRequired && !consentGranted;
        // The dataSharing option is passed as the under-age-of-consent tag.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .setTagForUnderAgeOfConsent(dataSharing)
                .build();
        Logger.info("SFSDK", "Google UMP ==> Requests a consent information update.");
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        long durationMs = SystemClock.elapsedRealtime() - startMs;
                        boolean available = consentInformation.isConsentFormAvailable();
                        int status = consentInformation.getConsentStatus();
                        Map<String, Object> params = new HashMap<>();
                        params.put("consent_form_available", available);
                        params.put("consent_status", status);
                        params.put("consent_duration", durationMs + "ms");
                        Analytics.logEvent("sdk_consent_status", params);

                        // Every status other than REQUIRED (NOT_REQUIRED, OBTAINED or UNKNOWN)
                        // ends the flow with code 4, which ConsentManager treats like success when
                        // refreshing ads; UNKNOWN gets no log line.
                        if (status != ConsentInformation.ConsentStatus.REQUIRED) {
                            if (status == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                                Logger.info("SFSDK", "Google UMP ==> Consent form not required: User consent not required.");
                            } else if (status == ConsentInformation.ConsentStatus.OBTAINED) {
                                Logger.info("SFSDK", "Google UMP ==> Consent form not required: User consent obtained.");
                            }
                            finishFlow(callback, ConsentFormError.create(4, "Consent form not required for consent status: " + status));
                            return;
                        }

                        // Consent is required but UMP has no form to show, so the flow ends with
                        // code 3.
                        if (!available) {
                            Logger.error("SFSDK", "Google UMP ==> Consent form is unavailable.");
                            finishFlow(callback, ConsentFormError.create(3, "Consent form is unavailable."));
                            return;
                        }

                        Logger.info("SFSDK", "Google UMP ==> Consent info update successfully. (" + durationMs + "ms)");
                        loadConsentForm(activity, callback);
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Logger.error("SFSDK", "Google UMP ==> Consent info update failed. " + formError.getMessage());
                        // Update failures are mapped to codes through fromFormError, with a fixed
                        // message.
                        finishFlow(callback, ConsentFormError.fromFormError("Consent info update failed.", formError));
                    }
                }
        );
    }


    /**
     * NOT_REQUIRED and OBTAINED count as obtained; REQUIRED and UNKNOWN give false.
     */
    public boolean isConsentObtained() {
        int status = consentInformation.getConsentStatus();
        return status == ConsentInformation.ConsentStatus.NOT_REQUIRED || status == ConsentInformation.ConsentStatus.OBTAINED;
    }

    /**
     * Keeps the UMP FormError, when there is one, alongside the code; create leaves it null.
     */
    public static final class ConsentFormError extends StatusError {
        private final FormError formError;

        private ConsentFormError(int code, String message, FormError formError) {
            super(code, message);
            this.formError = formError;
        }

        public static ConsentFormError create(int code, String message) {
            return new ConsentFormError(code, message, null);
        }

        /**
         * Internet errors and time-outs map to 2, invalid operations to 1, and every other UMP
         * code to 3; for example, TIME_OUT gives 2. The message is the caller's text, not the
         * FormError's.
         */
        public static ConsentFormError fromFormError(String message, FormError formError) {
            int code = 3;
            int errorCode = formError.getErrorCode();
            if (errorCode == FormError.ErrorCode.INTERNET_ERROR) {
                code = 2;
            } else if (errorCode == FormError.ErrorCode.INVALID_OPERATION) {
                code = 1;
            } else if (errorCode == FormError.ErrorCode.TIME_OUT) {
                code = 2;
            }
            return new ConsentFormError(code, message, formError);
        }
    }
}
