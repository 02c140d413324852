package app;

/**
 * Runs on the UI thread after a successful upload and tells the game's callback, if any.
 */
class SubmitSuccessRunnable implements Runnable {
    final SubmitCallback submitCallback;

    SubmitSuccessRunnable(SubmitCallback submitCallback) {
        this.submitCallback = submitCallback;
    }

    @Override
    public void run() {
        if (submitCallback.eventCallback != null) {
            submitCallback.eventCallback.onSuccess();
        }
    }
}
