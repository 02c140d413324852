package app;

/**
 * Runs on the UI thread after a failed upload and hands its code and message to the game's
 * callback, if any.
 */
class SubmitFailureRunnable implements Runnable {
    final SubmitCallback submitCallback;

    final int code;

    final String message;

    SubmitFailureRunnable(SubmitCallback submitCallback, int code, String message) {
        this.submitCallback = submitCallback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if (submitCallback.eventCallback != null) {
            submitCallback.eventCallback.onFailed(code, message);
        }
    }
}
