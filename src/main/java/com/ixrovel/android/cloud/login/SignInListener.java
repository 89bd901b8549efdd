/*
 * Wraps a screen's LoginListener: the first onLoginEnd starts a cloud sync through the app
 * component, then forwards the call.
 */
package com.ixrovel.android.cloud.login;

import com.ixrovel.android.auth.LoginListener;
import com.ixrovel.library.app.AppComponent;

/**
 * Ends a sign-in: the screen's listener is told (once); a sync is started when the account is
 * now signed in.
 */
final class SignInListener implements LoginListener {
    private final AppComponent library;
    private final LoginListener listener;
    /**
     * Set by the first onLoginEnd; later calls return at once, so neither step runs twice.
     */
    private boolean ended;

    SignInListener(AppComponent library, LoginListener listener) {
        this.library = library;
        this.listener = listener;
    }

    @Override
    public void onLoginEnd() {
        if (ended) {
            return;
        }
        ended = true;
        library.getCloudService().sync();
        // The wrapped listener may be null; only the sync runs then.
        if (listener != null) {
            listener.onLoginEnd();
        }
    }
}
