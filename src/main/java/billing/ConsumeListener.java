/*
 * Handles the result of one consume request. On success the purchase token goes to the
 * OrderCallback. A failure with a retryable code or code 8 triggers another attempt while attempt
 * is below 2; any other failure is reported as a BillingFailure. For code 8 the in-app purchases
 * are reloaded first, and ConsumeRetryListener finds the purchase again by order id.
 */
package billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;

import app.payment.OrderCallback;
import app.store.BillingFailure;

import log.Logger;

class ConsumeListener implements ConsumeResponseListener {
    final BillingClient client;
    final OrderCallback callback;
    /**
     * Zero-based count of consume requests already sent for this purchase; each retry is given
     * this value plus one.
     */
    final int attempt;
    final String orderId;
    final Purchase purchase;
    final String productId;

    ConsumeListener(String productId, String orderId, OrderCallback orderCallback, int attempt, BillingClient billingClient, Purchase purchase) {
        this.productId = productId;
        this.orderId = orderId;
        this.callback = orderCallback;
        this.attempt = attempt;
        this.client = billingClient;
        this.purchase = purchase;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        int responseCode = billingResult.getResponseCode();
        Logger.debug("SFSDK", "Google BillingClient consume purchase result. purchaseToken:" + purchaseToken);
        if (responseCode == 0) {
            Logger.info("SFSDK", "Google BillingClient consume purchase successfully. productId:" + this.productId + ", orderId:" + this.orderId);
            OrderCallback resultCallback = this.callback;
            if (resultCallback != null) {
                // Passes the purchase token the library sends back, not the product id.
                resultCallback.onSuccess(purchaseToken);
                return;
            }
            return;
        }
        Logger.error("SFSDK", "Google BillingClient consume purchase failed. code:" + responseCode + ", message:" + billingResult.getDebugMessage() + ", purchaseToken:" + purchaseToken);
        // Example: attempt 0 fails with 12, so attempt 1 runs. If that also fails with 12, attempt
        // 2 runs, and its failure goes to onFailure.
        if (this.attempt < 2 && (BillingHelper.isRetryableCode(responseCode) || responseCode == 8)) {
            // ITEM_NOT_OWNED: reload the purchases before retrying
            if (responseCode == 8) {
                BillingHelper.queryPurchases(this.client, "inapp", new ConsumeRetryListener(this, billingResult));
                return;
            } else {
                BillingHelper.consumePurchaseWithRetry(this.client, this.purchase, this.callback, this.attempt + 1);
                return;
            }
        }
        OrderCallback resultCallback = this.callback;
        if (resultCallback != null) {
            resultCallback.onFailure(new BillingFailure("Consume Purchase", billingResult));
        }
    }
}
