/*
 * Obtains the Firebase Analytics and Crashlytics instances on construction; each lookup has its
 * own try, so a Throwable from one is printed and leaves only that field null without stopping the
 * other.
 */
package app;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import api.FirebaseService;

public class FirebaseReporter implements FirebaseService {

    private FirebaseAnalytics analytics;
    private FirebaseCrashlytics crashlytics;

    public FirebaseReporter(Context context) {
        try {
            analytics = FirebaseAnalytics.getInstance(context);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        try {
            crashlytics = FirebaseCrashlytics.getInstance();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
