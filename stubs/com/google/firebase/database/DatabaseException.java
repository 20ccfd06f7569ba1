// Stand-in for the Firebase Realtime Database client: its unchecked exception. Not part of the game.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
