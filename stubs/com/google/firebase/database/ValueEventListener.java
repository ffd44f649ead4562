package com.google.firebase.database;

/** Stand-in (see FirebaseDatabase): receives the data at a path, posted to the main looper. */
public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
