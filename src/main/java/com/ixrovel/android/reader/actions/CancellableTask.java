/*
 * Base for reader work that a caller can flag as cancelled while it runs; the work itself polls
 * the flag.
 */
package com.ixrovel.android.reader.actions;

/**
 * A named piece of reader work that can be cancelled; the work checks {@link #isCancelled()}.
 */
public abstract class CancellableTask {
    protected String name;
    /**
     * Volatile, so a cancel made on one thread is seen by the thread running the work; nothing
     * ever clears the flag.
     */
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    @Override
    public String toString() {
        return "CancellableTask{" + name + (cancelled ? ", cancelled}" : "}");
    }
}
