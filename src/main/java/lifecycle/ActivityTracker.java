/*
 * Keeps the latest activity reported by the created, started or resumed callbacks, plus a resumed
 * flag. Pause and destroy events change that state only when they concern that same activity.
 */
package lifecycle;

import android.app.Activity;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Remembers the activity most recently created, started or resumed (weakly, so it can be
 * collected) and whether it is resumed.
 */
public class ActivityTracker extends ActivityCallbacks {
    /**
     * Starts as an empty reference, so getCurrentActivity returns null before any callback and
     * after the activity has been collected.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private boolean resumed;

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        resumed = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A late pause from an older activity, arriving after a newer one resumed, leaves resumed
        // true because the two activities differ.
        if (activity == getCurrentActivity()) {
            resumed = false;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == getCurrentActivity()) {
            currentActivity = new WeakReference<>(null);
            resumed = false;
        }
    }
}
