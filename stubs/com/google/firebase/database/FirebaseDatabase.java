package com.google.firebase.database;

/**
 * Stand-in for the realtime database client, which no registry serves here: one in-memory tree
 * per process, reached through {@link DatabaseReference}. Nothing leaves the process.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
