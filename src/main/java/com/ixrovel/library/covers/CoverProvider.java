package com.ixrovel.library.covers;

import android.graphics.Bitmap;

import com.hw.cookie.ebookreader.model.BookInfos;

/**
 * Gives the covers of books.
 */
public interface CoverProvider {

    /** The book's cover, or null when it has none. */
    Bitmap getCover(BookInfos book);

    /** The book's cover file changed (downloaded, extracted): its copy in memory is dropped. */
    void updateCover(BookInfos book);
}
