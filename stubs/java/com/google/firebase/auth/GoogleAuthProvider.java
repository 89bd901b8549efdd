package com.google.firebase.auth;

/**
 * STAND-IN for Firebase Authentication (not served by the registries here): the id of the
 * google sign-in provider.
 */
public final class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }
}
