// Stand-in for Google UMP (com.google.android.ump:user-messaging-platform, not served): only what this project calls.
package com.google.android.ump;

import android.content.Context;

public class UserMessagingPlatform {

    public static ConsentInformation getConsentInformation(Context context) {
        return ConsentInformation.get();
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
            OnConsentFormLoadFailureListener failureListener) {
        // Answers at once from the last consent update, where the library loads the form
        // asynchronously.
        if (ConsentInformation.get().isConsentFormAvailable()) {
            successListener.onConsentFormLoadSuccess(new ConsentForm());
        } else {
            failureListener.onConsentFormLoadFailure(new FormError(FormError.ErrorCode.INVALID_OPERATION, "No available form can be built."));
        }
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }
}
