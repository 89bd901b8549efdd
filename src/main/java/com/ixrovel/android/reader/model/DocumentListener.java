/*
 * Callbacks for the navigator moving to another document part or starting over.
 */
package com.ixrovel.android.reader.model;

import com.ixrovel.bookmarks.Bookmark2;

/**
 * Told when the page navigator shows another document part or starts again.
 */
public interface DocumentListener {
    void onDocumentChanged(Bookmark2 document);

    void onDocumentReset();
}
