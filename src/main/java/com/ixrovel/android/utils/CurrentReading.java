/*
 * Keeps the open book's infos and its reader together in public final fields.
 */
package com.ixrovel.android.utils;

import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.model.BookInfos;

/**
 * The book open in the reader and its reader, so other screens can reuse them.
 */
public class CurrentReading {
    public final BookInfos book;
    public final BookReader reader;

    public CurrentReading(BookReader reader, BookInfos book) {
        this.reader = reader;
        this.book = book;
    }
}
