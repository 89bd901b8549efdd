/*
 * Holds a single object for the whole process, returned by both getInstance and getCurrentUser;
 * callers read and write its public fields directly, and invalidateAccount is the only method that
 * changes them.
 */
package com.hw.cookie.synchro.model;

/**
 * Synchronisation state shared by the whole app: the last cloud revision seen and the cloud
 * account of the signed-in user.
 */
public final class SynchroConstants {

    private static final SynchroConstants INSTANCE = new SynchroConstants();

    /** Last cloud revision received; 0 makes the next synchronisation start from the beginning. */
    public int revision;

    /** Cloud account uuid of the signed-in user, 0 when nobody is signed in. */
    public int id;

    /** Message of the last synchronisation error, as a string resource id (0: none). */
    public int errorMessageId;

    private SynchroConstants() {
    }

    public static SynchroConstants getInstance() {
        return INSTANCE;
    }

    /** The signed-in user ({@link #id}). */
    public static SynchroConstants getCurrentUser() {
        return INSTANCE;
    }

    /** Forgets the signed-in account when it is the given one; true if it was. */
    public boolean invalidateAccount(int accountUuid) {
        // The id != 0 test keeps invalidateAccount(0) from reporting a sign-out. With id 42,
        // invalidateAccount(42) sets id to 0 and returns true, and a second call returns false;
        // revision and errorMessageId are left unchanged.
        if (id != 0 && id == accountUuid) {
            id = 0;
            return true;
        }
        return false;
    }
}
