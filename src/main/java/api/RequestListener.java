package api;

/**
 * The game's listener for a request to the SDK: the result on success, the code and message otherwise.
 */
public interface RequestListener<T> extends app.api.ResultCallback<T> {
}
