package com.firebase.ui.auth;

import android.content.Intent;

/**
 * STAND-IN for FirebaseUI (not served by the registries here): the provider a user signed in
 * with, read from the sign-in screen's result.
 */
public final class IdpResponse {
    private final String providerType;

    private IdpResponse(String providerType) {
        this.providerType = providerType;
    }

    /** @return the response in the result, null when it holds none */
    public static IdpResponse fromResultIntent(Intent intent) {
        // Reads a providerType string extra, not FirebaseUI's parcelable response extra.
        String provider = intent == null ? null : intent.getStringExtra("providerType");
        return provider == null ? null : new IdpResponse(provider);
    }

    public String getProviderType() {
        return providerType;
    }
}
