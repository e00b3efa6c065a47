// Stand-in for com.google.firebase.database.FirebaseDatabase from Firebase Realtime Database
// (not served by any registry here). No server is reached: the data lives in memory.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

/** One in-memory database per process, whose root is the only reference. */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;
    private final DatabaseReference root = new DatabaseReference();

    private FirebaseDatabase() {
    }

    /** Throws IllegalStateException, as Firebase does, when FirebaseApp.initializeApp has not run. */
    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return root;
    }
}
