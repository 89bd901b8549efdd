package com.google.firebase.auth;

/**
 * STAND-IN for Firebase Authentication (not served by the registries here): an id token.
 */
public final class GetTokenResult {
    private final String token;

    public GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
