/*
 * Marks a bookmark by setting its type in the constructor; EMPTY is a shared instance with no
 * location.
 */
package com.hw.cookie.ebookreader.model;

/** A bookmark on a page of a book. */
public class Bookmark extends Annotation {

    /** The bookmark a reader gives when it can't make one: it has no location. */
    public static final Bookmark EMPTY = new Bookmark();

    public Bookmark() {
        type = AnnotationKind.BOOKMARK.id;
    }
}
