/*
 * Builds new annotations of a given kind or content type, and stamps created, last access and last
 * edit with a single instant.
 */
package com.hw.cookie.ebookreader.model;

import com.hw.cookie.notebook.model.ContentType;

import java.util.Date;

/** Makes new annotations of each kind, dated now. */
public final class AnnotationFactory {

    private AnnotationFactory() {
    }

    /** A highlight for HIGHLIGHT, a bookmark for BOOKMARK, a plain annotation otherwise. */
    public static Annotation create(AnnotationKind kind) {
        Annotation annotation;
        // Highlights and bookmarks get their own subclasses; Bookmark's constructor sets its type,
        // and any other kind gets its id set below.
        if (kind == AnnotationKind.HIGHLIGHT) {
            annotation = new Highlight();
        } else if (kind == AnnotationKind.BOOKMARK) {
            annotation = new Bookmark();
        } else {
            annotation = new Annotation();
            annotation.type = kind.id;
        }
        return dated(annotation);
    }

    /** A note of its own with the given content type. */
    public static Annotation create(ContentType contentType) {
        Annotation annotation = create(AnnotationKind.NOTE_ONLY);
        annotation.contentType = contentType;
        return annotation;
    }

    public static Highlight createHighlight() {
        // The cast holds because create returns a new Highlight for HIGHLIGHT.
        return (Highlight) create(AnnotationKind.HIGHLIGHT);
    }

    public static Bookmark newBookmark() {
        return (Bookmark) create(AnnotationKind.BOOKMARK);
    }

    private static <T extends Annotation> T dated(T annotation) {
        // One Date is shared by all three stamps, so they are equal at creation.
        Date now = new Date();
        annotation.setCreated(now);
        annotation.setLastAccess(now);
        annotation.setLastEdit(now);
        return annotation;
    }
}
