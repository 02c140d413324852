package app.payment;

import app.store.BillingFailure;

/**
 * Invoked on the UI thread with the server's StatusFlags on success.
 */
public interface OrderCallback<T> {
    void onSuccess(T result);
    void onFailure(BillingFailure failure);
}
