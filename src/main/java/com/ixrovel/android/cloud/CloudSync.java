/*
 * Only holds Listener, a FinishCallback that adds nothing; the private constructor stops any
 * instance from being made.
 */
package com.ixrovel.android.cloud;

/**
 * The cloud sync of a reader screen.
 */
public final class CloudSync {
    /** Tells whether the reader is going away (its sync events are then dropped). */
    public interface Listener extends CloudSession.FinishCallback {
    }

    private CloudSync() {
    }
}
