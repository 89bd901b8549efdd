/*
 * Cancels the subscription sync held by the service's worker, if any; cancelSynchronizer starts it
 * on its own thread after checking that the worker and its Synchronizer exist.
 */
package com.ixrovel.android.cloud.services;

import com.ixrovel.sync.Synchronizer;

final class CancelSyncRunnable implements Runnable {
    private final BackgroundSyncService service;

    @Override
    public final void run() {
        BackgroundSyncService service = this.service;
        if (service.synchronizer.synchronizer != null) {
            Synchronizer synchronizer1 = service.synchronizer.synchronizer;
            if (synchronizer1.currentSync != null) {
                synchronizer1.currentSync.cancel();
            }
        }
    }

    CancelSyncRunnable(BackgroundSyncService service) {
        this.service = service;
    }
}
