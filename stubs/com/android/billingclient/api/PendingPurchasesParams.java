// Stand-in for Google Play Billing (com.android.billingclient:billing), which is served only as an AAR: only what
// the SDK calls. It answers unpaid; see BillingClient.
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
