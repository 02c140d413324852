package api;

/**
 * Hands on one value when it is ready.
 */
public interface ValueCallback<T> {

    void accept(T value);
}
