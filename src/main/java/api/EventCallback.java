package api;

/**
 * Hears whether a tracked event, submitted role or opened link went through.
 */
public interface EventCallback {

    void onSuccess();

    void onFailed(int code, String message);
}
