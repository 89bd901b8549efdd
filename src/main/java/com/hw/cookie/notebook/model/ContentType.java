/*
 * The four kinds of note content with their stored numbers; isEmpty is true only for EMPTY.
 */
package com.hw.cookie.notebook.model;

/**
 * Content of a note; {@link #id} is the value kept in note.content_type.
 */
public enum ContentType {
    EMPTY(0), TEXT(1), SKETCH(2), WORD(3);

    public final int id;

    ContentType(int id) {
        this.id = id;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
