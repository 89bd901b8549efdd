/*
 * Maps the stored kind number of a note row to a kind and back; fromId scans the four values, so
 * ids must stay unique.
 */
package com.hw.cookie.ebookreader.model;

/** What an annotation (a row of the note table) is; {@link #id} is the value kept in note.kind. */
public enum AnnotationKind {
    /** A note of its own (text, sketch or dictionary word), tied to no place in a book. */
    NOTE_ONLY(0),
    BOOKMARK(1),
    HIGHLIGHT(2),
    /** The last reading position in a book, with its display options. */
    POSITION(3);

    public final int id;

    AnnotationKind(int id) {
        this.id = id;
    }

    /** Unknown ids give NOTE_ONLY. */
    public static AnnotationKind fromId(int id) {
        for (AnnotationKind kind : values()) {
            if (kind.id == id) {
                return kind;
            }
        }
        // For example, a stored 7 loads as a note of its own.
        return NOTE_ONLY;
    }
}
