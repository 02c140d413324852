/*
 * Callback through which BillingConnector reports a ready client or that its setup retries ran
 * out.
 */
package billing;

import com.android.billingclient.api.BillingClient;

public interface BillingReadyListener {
    void onFailed();

    void onReady(BillingClient billingClient);
}
