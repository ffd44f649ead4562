package com.google.firebase.auth;

/**
 * Plain stand-in for the sign-in service, which is not rebuilt: nobody signs in through the app.
 * The start example or a test names the signed-in user with {@link #signInWithUid(String)}.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signInWithUid(String uid) {
        currentUser = new FirebaseUser(uid);
    }

    public void signOut() {
        currentUser = null;
    }
}
