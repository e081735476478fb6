// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database, not served here).
package com.google.firebase.database;

/**
 * Only a message here; the Firebase class also has getCode and getDetails.
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
