/*
 * Wraps an SslErrorHandler as a Runnable that cancels it, so the certificate-warning dialog's
 * cancel button stops the page load.
 */
package com.ixrovel.android.webbrowser;

import android.webkit.SslErrorHandler;

final class SslCancelRunnable implements Runnable {
    private final SslErrorHandler handler;

    private SslCancelRunnable(SslErrorHandler handler) {
        this.handler = handler;
    }

    static Runnable create(final SslErrorHandler handler) {
        return new SslCancelRunnable(handler);
    }

    @Override
    public final void run() {
        handler.cancel();
    }
}
