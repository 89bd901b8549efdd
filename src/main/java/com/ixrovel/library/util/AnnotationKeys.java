/*
 * Builds a string key from an annotation's book id and location, so that annotations group by
 * book.
 */
package com.ixrovel.library.util;

import com.hw.cookie.ebookreader.model.Annotation;

/**
 * The key that orders annotations by where they are: the book, then the place in it.
 */
public final class AnnotationKeys {

    /**
     * "bookId/location"; an annotation without a place in a book is keyed by the given default
     * ("" when null).
     */
    public static String keyOf(Annotation annotation, String defaultKey) {
        if (annotation.bookId == null || annotation.location == null) {
            return defaultKey != null ? defaultKey : "";
        }
        // Book 12 at location "ch3" gives "12/ch3"; compared as strings, "12/..." sorts before
        // "3/...".
        return annotation.bookId + "/" + annotation.location;
    }

    private AnnotationKeys() {
    }
}
