/*
 * Stand-in for Firebase's DatabaseError. The in-memory database never cancels a listener, so
 * nothing makes one of these itself.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public RuntimeException toException() {
        return new RuntimeException(message);
    }
}
