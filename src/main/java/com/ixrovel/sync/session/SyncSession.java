/*
 * Tracks sync state shared between threads. begin and end are synchronized so that only one run
 * can be marked started at a time, while the volatile flags can be read without a lock.
 */
package com.ixrovel.sync.session;

/**
 * The state of the cloud sync: whether a run is going on, whether one was asked for, whether the
 * current one is cancelled, and when the last one ended.
 */
public final class SyncSession {
    private volatile boolean running;
    private volatile boolean requested;
    private volatile boolean cancelled;
    private volatile long lastSyncTime;

    /**
     * Marks a run as started.
     *
     * @return false when one is already running
     */
    public synchronized boolean begin() {
        // A second begin while a run is going returns false and leaves the flags as they are, so
        // the caller must not start a run.
        if (running) {
            return false;
        }
        running = true;
        // Starting a run consumes any pending request and clears a cancellation left by an earlier
        // run.
        requested = false;
        cancelled = false;
        return true;
    }

    /** Marks the run as ended at the given time. */
    public synchronized void end(long time) {
        running = false;
        lastSyncTime = time;
    }

    public boolean isRunning() {
        return running;
    }

    /** Asks for a run (taken by the sync service when it starts). */
    public void request() {
        // Not synchronized: a request made during a run stays set until the next begin clears it.
        requested = true;
    }

    public boolean isRequested() {
        return requested;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long time) {
        lastSyncTime = time;
    }
}
