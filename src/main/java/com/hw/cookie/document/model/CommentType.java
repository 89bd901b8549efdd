/*
 * Maps the number stored in comment.type to a kind; from checks each constant in turn and falls
 * back to COMMENT, so any unknown number still yields a kind.
 */
package com.hw.cookie.document.model;

/**
 * Kind of a comment; {@link #id} is the value kept in comment.type.
 */
public enum CommentType {
    COMMENT(0);

    public final int id;

    CommentType(int id) {
        this.id = id;
    }

    /** The kind stored under the given id, COMMENT for an unknown one. */
    public static CommentType from(int id) {
        for (CommentType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return COMMENT;
    }
}
