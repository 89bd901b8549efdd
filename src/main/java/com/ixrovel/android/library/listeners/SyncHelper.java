/*
 * A non-instantiable holder for the callback interface that screens implement to be told to
 * synchronize.
 */
package com.ixrovel.android.library.listeners;

/**
 * Sync requests made to a screen from outside it.
 */
public final class SyncHelper {

    private SyncHelper() {
    }

    /** A screen that synchronizes its documents on request. */
    public interface SyncListener {
        void notifyDoSync();
    }
}
