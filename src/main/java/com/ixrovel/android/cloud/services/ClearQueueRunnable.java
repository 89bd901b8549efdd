/*
 * Empties the pending queue, forgets the current type and asks the service to cancel any cloud
 * sync; CANCEL intents schedule it on the io scheduler.
 */
package com.ixrovel.android.cloud.services;

final class ClearQueueRunnable implements Runnable {
    private final BackgroundSyncService service;

    @Override
    public final void run() {
        BackgroundSyncService service = this.service;
        service.pendingSyncTypes.clear();
        service.currentSyncType = null;
        service.cancelSynchronizer();
    }

    ClearQueueRunnable(BackgroundSyncService service) {
        this.service = service;
    }
}
