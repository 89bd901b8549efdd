/*
 * Runnable that shows a message as a long toast, so it can be posted to a thread that can show
 * toasts, such as the main thread.
 */
package com.ixrovel.android.library.services.download;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a message of the download in a long toast.
 */
final class ToastRunnable implements Runnable {
    private final Context context;
    private final String message;

    ToastRunnable(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        // The toast is made and shown each time the runnable runs.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
