package com.google.firebase.database;

/** Stand-in (see FirebaseDatabase): a value that can't be stored or read as the asked type. */
public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
