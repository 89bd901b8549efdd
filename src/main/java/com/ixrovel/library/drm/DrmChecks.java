/*
 * Holds static DRM tests; isProtected defers entirely to whatever the book's DRM value reports as
 * supported.
 */
package com.ixrovel.library.drm;

import com.hw.cookie.ebookreader.model.BookInfos;

/**
 * DRM rules of books.
 */
public final class DrmChecks {

    /** A book under a protection (Adobe, LCP, URMS). */
    public static boolean isProtected(BookInfos book) {
        return book.getDrm().supportedDRM();
    }

    private DrmChecks() {
    }
}
