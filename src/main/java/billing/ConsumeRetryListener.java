/*
 * Continues a consume retry once purchases have been reloaded after code 8. Each reloaded purchase
 * whose order id matches the original is consumed again with the next attempt number, using the
 * reloaded Purchase object. If none matches, the original failure result is reported to the
 * callback.
 */
package billing;

import android.text.TextUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import app.payment.OrderCallback;
import app.store.BillingFailure;

import api.ValueCallback;

import java.util.List;

class ConsumeRetryListener implements ValueCallback<List<Purchase>> {
    final ConsumeListener consumeListener;
    final BillingResult result;

    ConsumeRetryListener(ConsumeListener consumeListener, BillingResult billingResult) {
        this.consumeListener = consumeListener;
        this.result = billingResult;
    }

    @Override
    public void accept(List<Purchase> list) {
        retryConsume(list);
    }

    public void retryConsume(List<Purchase> list) {
        boolean found = false;
        // In the shown code the list comes from queryPurchases and is never null. A failed reload
        // yields an empty list, so it ends in onFailure.
        for (Purchase purchase : list) {
            if (TextUtils.equals(this.consumeListener.purchase.getOrderId(), purchase.getOrderId())) {
                ConsumeListener consumeListener = this.consumeListener;
                // Every matching entry starts its own consume request.
                BillingHelper.consumePurchaseWithRetry(consumeListener.client, purchase, consumeListener.callback, consumeListener.attempt + 1);
                found = true;
            }
        }
        if (!found) {
            OrderCallback orderCallback = this.consumeListener.callback;
            if (orderCallback != null) {
                orderCallback.onFailure(new BillingFailure("Consume Purchase", this.result));
            }
        }
    }
}
