/*
 * Transfer status stored for each file, with from turning the stored number back into a status.
 */
package com.hw.cookie.synchro.model;

/**
 * Transfer status of a stored file; {@link #id} is the value kept in stored_file.status.
 */
public enum CloudFileStatus {
    NONE(0), PRESENT(1), UPLOADING(2);

    public final int id;

    CloudFileStatus(int id) {
        this.id = id;
    }

    public static CloudFileStatus from(int id) {
        for (CloudFileStatus status : values()) {
            if (status.id == id) {
                return status;
            }
        }
        // An unknown number reads as NONE instead of failing.
        return NONE;
    }
}
