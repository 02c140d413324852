// Stand-in for Google UMP (com.google.android.ump:user-messaging-platform, not served): only what this project calls.
package com.google.android.ump;

import android.app.Activity;

/**
 * Showing the form completes it at once: consent is obtained and the form is dismissed.
 */
public class ConsentForm {

    ConsentForm() {
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation.get().setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
        if (listener != null) {
            listener.onConsentFormDismissed(null);
        }
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
