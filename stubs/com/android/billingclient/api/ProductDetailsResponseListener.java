// Stand-in for Google Play Billing (com.android.billingclient:billing), which is served only as an AAR: only what
// the SDK calls. It answers unpaid; see BillingClient.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
