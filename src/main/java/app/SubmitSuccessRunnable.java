package app;

/**
 * Runs on the UI thread after a successful upload and does nothing.
 */
class SubmitSuccessRunnable implements Runnable {
    final SubmitCallback submitCallback;

    SubmitSuccessRunnable(SubmitCallback submitCallback) {
        this.submitCallback = submitCallback;
    }

    @Override
    public void run() {
        // Nothing to do on completion.
    }
}
