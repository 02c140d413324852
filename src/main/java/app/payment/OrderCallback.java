package app.payment;

import app.store.BillingFailure;

/**
 * Result of a billing or order step: onSuccess with its result, or onFailure with a BillingFailure.
 */
public interface OrderCallback<T> {
    void onSuccess(T result);
    void onFailure(BillingFailure failure);
}
