// Stand-in for com.google.firebase.FirebaseApp from Firebase (not served by any registry here).
package com.google.firebase;

import android.content.Context;

/** The default app; FirebaseDatabase.getInstance() needs initializeApp to have run first. */
public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return defaultApp;
    }
}
