package cmp;

import android.app.Activity;

/**
 * Asks the user for consent through a consent management platform.
 */
public interface ConsentFlow {

    void requestConsent(Activity activity, ConsentCallback callback);
}
