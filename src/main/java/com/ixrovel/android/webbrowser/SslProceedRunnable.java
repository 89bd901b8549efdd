/*
 * Holds one SslErrorHandler and calls its proceed each time the runnable runs.
 */
package com.ixrovel.android.webbrowser;

import android.webkit.SslErrorHandler;

/**
 * Goes on loading the page despite its certificate problems (the user chose to continue).
 */
final class SslProceedRunnable implements Runnable {
    private final SslErrorHandler handler;

    private SslProceedRunnable(SslErrorHandler handler) {
        this.handler = handler;
    }

    /**
     * The only way to build one, since the constructor is private; the handler is not checked, so
     * null makes run throw NullPointerException.
     */
    static Runnable create(final SslErrorHandler handler) {
        return new SslProceedRunnable(handler);
    }

    @Override
    public final void run() {
        handler.proceed();
    }
}
