/*
 * Checks the picker's result before touching the book. It then updates the path and size, stores
 * the book, and regenerates its cover, in that order.
 */
package com.ixrovel.android.library.util;

import android.content.Intent;

import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.library.cache.CoverCache;

import java.io.File;

/**
 * Points a book at the file the user picked in the file picker (extra "SELECTED_FILE"), e.g. the
 * book's file found again elsewhere or a newer version of it, and saves the book.
 */
public final class BookFileUpdater {

    private BookFileUpdater() {
    }

    /** @return true when the book now uses the picked file */
    public static boolean update(Intent data, BookInfos book, BookInfosLookup books, CoverCache covers) {
        String selected = data == null ? null : data.getStringExtra("SELECTED_FILE");
        // No intent, no extra, or a path that is not an existing regular file (a folder fails
        // isFile) returns false with the book unchanged.
        if (selected == null || !new File(selected).isFile()) {
            return false;
        }
        book.setFilePath(selected);
        // The size is File.length of the new file, in bytes.
        book.size = new File(selected).length();
        books.update(book);
        covers.updateCover(book);
        books.refreshCover(book);
        return true;
    }
}
