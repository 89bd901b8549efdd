/*
 * Callback for a change of the page model being shown.
 */
package com.ixrovel.android.reader.model;

import com.ixrovel.bookmarks.Bookmark2;

/**
 * Told when the page model shown changes.
 */
public interface BookmarkObserver {
    void onBookmarkChanged(Bookmark2 bookmark);
}
