/*
 * Wraps a CloudSyncer as a Runnable whose run triggers one sync. The constructor is private, so
 * instances come from create.
 */
package com.ixrovel.android.home;

import com.ixrovel.android.cloud.CloudSyncer;

final class SyncRunnable implements Runnable {
    private final CloudSyncer syncer;

    private SyncRunnable(CloudSyncer waitingSyncer) {
        syncer = waitingSyncer;
    }

    static Runnable create(CloudSyncer waitingSyncer) {
        return new SyncRunnable(waitingSyncer);
    }

    @Override
    public final void run() {
        syncer.sync();
    }
}
