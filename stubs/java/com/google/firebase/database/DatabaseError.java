// Stand-in for com.google.firebase.database.DatabaseError from Firebase Realtime Database
// (not served by any registry here). The in-memory stand-in never fails, so none is created.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
