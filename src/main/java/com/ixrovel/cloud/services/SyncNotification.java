/*
 * Enumerates the steps and outcomes a sync run reports, each with a fixed integer id and a
 * DialogLifecyle. from() turns an id read back from a broadcast into its constant by scanning
 * values(), and falls back to UNKNOWN. Only CONNECTION_FAILED, ERROR_CONNECTION_FAILED and
 * ERROR_MOVING_FILE carry ERROR; the ERROR constant itself carries NONE.
 */
package com.ixrovel.cloud.services;

/**
 * The steps and outcomes a sync run reports; {@link #id} goes into the sync broadcasts.
 */
public enum SyncNotification {
    UNKNOWN(0, DialogLifecyle.NONE),
    START(1, DialogLifecyle.NONE),
    UPDATE(2, DialogLifecyle.NONE),
    FINISH(3, DialogLifecyle.NONE),
    CONNECTION_FAILED(4, DialogLifecyle.ERROR),
    ERROR(5, DialogLifecyle.NONE),
    SYNCHRONIZED_DOCUMENT(6, DialogLifecyle.NONE),
    INTERRUPT(7, DialogLifecyle.NONE),
    DOWNLOADING_CHUNKS(8, DialogLifecyle.NONE),
    DOWNLOADING_SHARED_ANNOTATIONS_FROM(9, DialogLifecyle.NONE),
    PROCESS_ALL(10, DialogLifecyle.NONE),
    SENDING_ALL(11, DialogLifecyle.NONE),
    ERROR_CONNECTION_FAILED(12, DialogLifecyle.ERROR),
    UPLOADING(13, DialogLifecyle.NONE),
    DOWNLOADING(14, DialogLifecyle.NONE),
    SENDING_DELETED_COMMENTS(15, DialogLifecyle.NONE),
    DOWNLOADING_CONTACTS(16, DialogLifecyle.NONE),
    UPDATING_CONTACTS(17, DialogLifecyle.NONE),
    DOWNLOADING_SHARED_BOOKS(18, DialogLifecyle.NONE),
    UPDATING_SHARED_BOOKS(19, DialogLifecyle.NONE),
    ERROR_MOVING_FILE(20, DialogLifecyle.ERROR),
    SUGGESTED_PROTOCOL_ERROR(21, DialogLifecyle.NONE),
    NEEDED_PROTOCOL_ERROR(22, DialogLifecyle.NONE);

    /**
     * Distinct for every constant, from 0 to 22 in declaration order. from() relies on that,
     * because it returns the first match.
     */
    public final int id;
    /** How the step is shown (ERROR: a short message; NONE: a sync broadcast). */
    public final DialogLifecyle lifecycle;

    SyncNotification(int id, DialogLifecyle lifecycle) {
        this.id = id;
        this.lifecycle = lifecycle;
    }

    /** The notification of a broadcast id; UNKNOWN for any other. */
    public static SyncNotification from(int id) {
        // A linear scan over all 23 constants. For example, from(12) returns
        // ERROR_CONNECTION_FAILED, while from(23) or from(-1) falls through to UNKNOWN.
        for (SyncNotification n : values()) {
            if (n.id == id) {
                return n;
            }
        }
        return UNKNOWN;
    }
}
