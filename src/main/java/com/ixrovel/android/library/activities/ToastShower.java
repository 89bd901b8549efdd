/*
 * Holds an activity, a message and a duration, and when run shows that message as a toast over the
 * activity. Showing a toast must happen on the main thread, so the runnable is meant to be posted
 * there.
 */
package com.ixrovel.android.library.activities;

import android.widget.Toast;

/**
 * Shows a toast message on the screen (posted to the main thread).
 */
final class ToastShower implements Runnable {
    private final MnoActivity activity;
    private final String message;
    private final int length;

    ToastShower(MnoActivity activity, String message, int length) {
        this.activity = activity;
        this.message = message;
        this.length = length;
    }

    @Override
    public final void run() {
        Toast.makeText(activity, message, length).show();
    }
}
