/*
 * Shows one long Toast with a fixed message, using the owning listener's context; BaseSyncListener
 * posts it to its handler so the Toast is made on that thread.
 */
package com.ixrovel.android.cloud.services;

import android.widget.Toast;

final class ToastRunnable implements Runnable {

    private final BaseSyncListener owner;

    private final String message;

    @Override
    public final void run() {
        Toast.makeText(owner.context, message, Toast.LENGTH_LONG).show();
    }

    ToastRunnable(BaseSyncListener owner, String message) {
        this.owner = owner;
        this.message = message;
    }
}
