/*
 * Starts a purchase by registering an activity-result listener on the registry reached through
 * LoginCallback for the activity. The listener first passes each result to its
 * ActivityResultCallback superclass and, for request code 8000, calls getResultCallback, which
 * returns null. startPurchase prints any Exception raised on the way and returns false.
 */
package app;

import android.app.Activity;
import android.content.Intent;

import app.tracking.OrderInfo;

import callback.ActivityResultCallback;
import callback.LoginCallback;
import callback.ResultListenerRegistry;

import api.EventCallback;

public class PurchaseFlow {

    private final ResultListenerRegistry activityResultListener = new ActivityResultCallback() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 8000) {
                getResultCallback();
            }
        }
    };

    private EventCallback getResultCallback() {
        return null;
    }

    public boolean startPurchase(Activity activity, OrderInfo order, EventCallback callback) {
        try {
            LoginCallback.get(activity).getResultRegistry().addListener(activityResultListener);
            // Always ends in a NullPointerException, handled below
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
