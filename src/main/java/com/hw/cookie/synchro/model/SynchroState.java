/*
 * Converts stored state ids to constants and back, and answers the local and pending tests;
 * getPendingSynchroState moves a state to its pending variant and keeps whether it is remote.
 */
package com.hw.cookie.synchro.model;

/**
 * Synchronisation state of a stored item; {@link #id} is the value kept in the state columns.
 */
public enum SynchroState {
    LOCAL(0), SYNC(1), REMOTE(2), PENDING_SYNC(3), REMOTE_PENDING_SYNC(4);

    public final int id;

    SynchroState(int id) {
        this.id = id;
    }

    /** The state stored under the given id, LOCAL for an unknown one. */
    public static SynchroState from(int id) {
        for (SynchroState state : values()) {
            if (state.id == id) {
                return state;
            }
        }
        return LOCAL;
    }

    public boolean local() {
        return this == LOCAL;
    }

    public boolean notLocal() {
        return this != LOCAL;
    }

    public boolean pendingState() {
        return this == PENDING_SYNC || this == REMOTE_PENDING_SYNC;
    }

    public boolean notPendingState() {
        return !pendingState();
    }

    /** The pending variant: REMOTE gives REMOTE_PENDING_SYNC, any other state PENDING_SYNC. */
    public SynchroState getPendingSynchroState() {
        // Applying it twice gives the same state: SYNC and PENDING_SYNC both give PENDING_SYNC,
        // and REMOTE_PENDING_SYNC stays itself.
        return this == REMOTE || this == REMOTE_PENDING_SYNC ? REMOTE_PENDING_SYNC : PENDING_SYNC;
    }
}
