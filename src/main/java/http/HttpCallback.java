package http;

/**
 * Result of one HTTP request, called on the worker thread that ran it.
 */
public interface HttpCallback {

    /**
     * The body of an HTTP 200 reply and the request's duration in milliseconds.
     */
    void onResponse(String content, long durationMillis);

    void onFailure();
}
