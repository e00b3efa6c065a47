// Stand-in for com.google.firebase.database.DatabaseException from Firebase Realtime Database
// (not served by any registry here).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
