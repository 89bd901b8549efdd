package com.google.firebase.auth;

/**
 * STAND-IN for Firebase Authentication (not served by the registries here): no user is ever
 * signed in through it.
 */
public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    private FirebaseAuth() {
    }

    /** @return the signed-in user: none */
    public FirebaseUser getCurrentUser() {
        // Always null in this stub; Firebase returns the signed-in user, if any.
        return null;
    }
}
