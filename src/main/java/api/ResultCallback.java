package api;

/**
 * Hears one result value (a refund, an order list, a review outcome, a deep link).
 */
public interface ResultCallback<T> {

    void onResult(T result);
}
