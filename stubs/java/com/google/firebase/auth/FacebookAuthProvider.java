package com.google.firebase.auth;

/**
 * STAND-IN for Firebase Authentication (not served by the registries here): the id of the
 * facebook sign-in provider.
 */
public final class FacebookAuthProvider {
    public static final String PROVIDER_ID = "facebook.com";

    private FacebookAuthProvider() {
    }
}
