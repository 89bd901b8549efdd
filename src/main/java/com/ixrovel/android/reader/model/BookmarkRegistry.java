/*
 * Applies one callback to every page model held by the PageModelCache.
 */
package com.ixrovel.android.reader.model;

import com.ixrovel.bookmarks.Bookmark2;

/**
 * Hands every page model in use to a callback, to apply one change (an annotation added or
 * deleted) to all the pages shown or cached.
 */
public final class BookmarkRegistry {

    /** Applied to each page model. */
    public interface BookmarkCallback {
        void apply(Bookmark2 bookmark);
    }

    private final PageModelCache pages;

    public BookmarkRegistry(PageModelCache pages) {
        this.pages = pages;
    }

    public void dispatch(BookmarkCallback callback) {
        // Makes one call per cached value, in whatever order the cache returns them.
        for (Bookmark2 page : pages.values()) {
            callback.apply(page);
        }
    }
}
