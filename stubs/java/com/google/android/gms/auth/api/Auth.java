package com.google.android.gms.auth.api;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * STAND-IN for Google Play services' sign-in APIs (not served by any registry): the saved
 * credentials API, which keeps nothing here.
 */
public final class Auth {
    public static final Api CREDENTIALS_API = new Api();
    public static final CredentialsApi CredentialsApi = new CredentialsApi();

    public static final class CredentialsApi {
        /** Nothing to turn off: no credential is saved. */
        public void disableAutoSignIn(GoogleApiClient client) {
        }
    }

    private Auth() {
    }
}
