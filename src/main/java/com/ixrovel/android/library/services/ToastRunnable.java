/*
 * Shows a long toast with a fixed message, using the download service as the Context.
 */
package com.ixrovel.android.library.services;

import android.widget.Toast;

import com.ixrovel.api.DownloadBookService;

final class ToastRunnable implements Runnable {
    private final DownloadBookService context;
    private final String message;

    ToastRunnable(DownloadBookService service, String message) {
        this.context = service;
        this.message = message;
    }

    @Override
    public final void run() {
        // Toast.makeText requires a thread with a Looper, so run this there, for example on the
        // main thread.
        Toast.makeText(this.context, this.message, Toast.LENGTH_LONG).show();
    }
}
