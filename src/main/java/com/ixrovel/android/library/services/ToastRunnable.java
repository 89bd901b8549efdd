package com.ixrovel.android.library.services;

import android.widget.Toast;

/**
 * Shows a long toast with the message, using the services instance as context.
 */
final class ToastRunnable implements Runnable {
    private final DownloadBooksServices context;
    private final String message;

    ToastRunnable(DownloadBooksServices downloadBooksServices, String message) {
        this.context = downloadBooksServices;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(this.context, this.message, Toast.LENGTH_LONG).show();
    }
}
