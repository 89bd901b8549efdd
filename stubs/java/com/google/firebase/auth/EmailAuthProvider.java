package com.google.firebase.auth;

/**
 * STAND-IN for Firebase Authentication (not served by the registries here): the id of the
 * email sign-in provider.
 */
public final class EmailAuthProvider {
    public static final String PROVIDER_ID = "password";

    private EmailAuthProvider() {
    }
}
