// Stand-in for Firebase core (com.google.firebase:firebase-common), which is served only as an AAR:
// the default app, with only the members this project and the other Firebase stand-ins call.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /**
     * Creates the default app on the first call and returns it afterwards. A null context gives
     * null, as the library does when it finds no options.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null && context != null) {
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
