package com.ixrovel.cloud.services;

/**
 * The steps and outcomes a sync run reports; {@link #id} goes into the sync broadcasts.
 */
public enum SyncNotification {
    UNKNOWN(0),
    START(1),
    UPDATE(2),
    FINISH(3),
    CONNECTION_FAILED(4),
    ERROR(5),
    SYNCHRONIZED_DOCUMENT(6),
    INTERRUPT(7),
    DOWNLOADING_CHUNKS(8),
    DOWNLOADING_SHARED_ANNOTATIONS_FROM(9),
    PROCESS_ALL(10),
    SENDING_ALL(11),
    ERROR_CONNECTION_FAILED(12),
    UPLOADING(13),
    DOWNLOADING(14),
    SENDING_DELETED_COMMENTS(15),
    DOWNLOADING_CONTACTS(16),
    UPDATING_CONTACTS(17),
    DOWNLOADING_SHARED_BOOKS(18),
    UPDATING_SHARED_BOOKS(19),
    ERROR_MOVING_FILE(20),
    SUGGESTED_PROTOCOL_ERROR(21),
    NEEDED_PROTOCOL_ERROR(22);

    public final int id;

    SyncNotification(int id) {
        this.id = id;
    }

    /** The notification of a broadcast id; UNKNOWN for any other. */
    public static SyncNotification from(int id) {
        for (SyncNotification n : values()) {
            if (n.id == id) {
                return n;
            }
        }
        return UNKNOWN;
    }
}
