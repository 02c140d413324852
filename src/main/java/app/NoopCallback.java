package app;

import api.ResultCallback;

/**
 * A ResultCallback that ignores the result.
 */
public class NoopCallback implements ResultCallback {
    @Override
    public void onResult(Object result) {
    }
}
