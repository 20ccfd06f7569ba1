// Stand-in for the Firebase Realtime Database client: why a read was cancelled. The in-memory tree
// never cancels a read. Not part of the game.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
