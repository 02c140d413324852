package app;

/**
 * Runs on the UI thread after a failed upload, carrying its code and message.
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
        // Nothing to do on failure.
    }
}
