/*
 * Gives background tasks a shared cancellation flag and two hooks. cancelTask sets the flag and
 * then calls the fulfilment hook, and cleanup runs the finishing hook.
 */
package com.ixrovel.android.library.services;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A background task (download, import, loading) that can be cancelled: the work checks
 * {@link #cancelled} and stops.
 */
public abstract class BaseImportTask {
    /** Set once the task is cancelled. */
    public final AtomicBoolean cancelled = new AtomicBoolean();

    /**
     * Cancels the task.
     *
     * @return true
     */
    public boolean cancelTask() {
        // The flag is set before the hook runs, so work that checks it already sees the cancel
        // while the hook is still going.
        cancelled.set(true);
        cancelFulfillmentTask();
        return true;
    }

    /** Called when the task is cancelled, for a DRM fulfilment under way to stop too. */
    protected void cancelFulfillmentTask() {
    }

    /** Ends the task where it ran: runs its finishing hooks ({@link #onCleanup()}). */
    public final void cleanup() {
        // Final, so every subclass ends through this one entry point and only customizes
        // onCleanup.
        onCleanup();
    }

    /** The task's finishing hooks; none by default. */
    protected void onCleanup() {
    }
}
