/*
 * Runnable that calls the task's prepare with the host activity when run, so this step can be
 * posted to the main thread before the loading starts.
 */
package com.ixrovel.android.library.services;

import com.ixrovel.android.library.util.ActivityWrapper;

/**
 * Prepares a data loading on the main thread, before it starts (see {@link DataLoadingTask}).
 */
public final class PrepareDataLoadingTask implements Runnable {
    private final DataLoadingTask task;
    private final ActivityWrapper host;

    public PrepareDataLoadingTask(DataLoadingTask task, ActivityWrapper host) {
        this.task = task;
        this.host = host;
    }

    @Override
    public final void run() {
        task.prepare(host);
    }
}
