/*
 * Extends CurrentReading with one untyped field, sessionInfo, which callers set and read freely.
 */
package com.ixrovel.android.utils;

import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.model.BookInfos;

/**
 * The reading session of the book open in the reader.
 */
public final class ReaderSession extends CurrentReading {
    /** The reader presenter's session information. */
    public Object sessionInfo;

    /**
     * Passes the engine reader and the book straight to CurrentReading.
     */
    public ReaderSession(BookReader reader, BookInfos book) {
        super(reader, book);
    }
}
