package com.firebase.ui.auth;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

/**
 * STAND-IN for FirebaseUI's sign-in screens (not served by the registries here): the sign-in
 * intent it builds opens nothing (no sign-in screen is installed), and signing out of a user that
 * was never signed in succeeds at once.
 */
public final class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    private AuthUI() {
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public Task<Void> signOut(FragmentActivity activity) {
        return Tasks.forResult(null);
    }

    /** A sign-in provider offered on the screen. */
    public static final class IdpConfig {
        public final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static final class Builder {
            private final String providerId;

            public Builder(String providerId) {
                this.providerId = providerId;
            }

            public IdpConfig build() {
                return new IdpConfig(providerId);
            }
        }
    }

    public static final class SignInIntentBuilder {
        /**
         * Every setter here drops its argument; FirebaseUI's builder keeps them for the sign-in
         * screen it starts.
         */
        public SignInIntentBuilder setTheme(int theme) {
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            return this;
        }

        public SignInIntentBuilder setProviders(List<IdpConfig> providers) {
            return this;
        }

        public SignInIntentBuilder setTosUrl(String url) {
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean credentials, boolean hints) {
            return this;
        }

        /** An intent of the sign-in screen's action (which no activity here answers). */
        public Intent build() {
            return new Intent("com.firebase.ui.auth.SIGN_IN");
        }
    }
}
