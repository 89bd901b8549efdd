/*
 * Converts the stored type ids 1 to 9 to constants and back.
 */
package com.hw.cookie.synchro.model;

/**
 * Kind of a synchro row; {@link #id} is the value kept in synchro.type (discussions 7, comments 8).
 */
public enum SynchroType {
    BOOK(1), ANNOTATION(2), METADATA_BOOK(3), METADATA_BOOK_LINK(4), METADATA_ANNOTATION(5),
    METADATA_ANNOTATION_LINK(6), DISCUSSION(7), COMMENT(8), STORED_FILE(9);

    public final int id;

    SynchroType(int id) {
        this.id = id;
    }

    /** The type stored under the given id, or null. */
    public static SynchroType from(int id) {
        // Unlike SynchroAction.from and SynchroState.from, an unknown id such as 0 gives null, so
        // callers must check the result.
        for (SynchroType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
