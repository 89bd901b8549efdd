/*
 * Runs at the end of a download-and-import stream and passes the book held in the shared reference
 * to the caller's consumer. It does nothing when the reference is still empty.
 */
package com.ixrovel.android.library.services.download;

import com.hw.cookie.ebookreader.model.BookInfos;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * Hands the imported book (if any) to the caller once the download and import are over.
 */
final class ImportCompletionAction implements Action {
    private final Consumer<BookInfos> onImported;
    private final AtomicReference book;

    ImportCompletionAction(Consumer<BookInfos> onImported, AtomicReference book) {
        this.onImported = onImported;
        this.book = book;
    }

    @Override
    public void run() throws Exception {
        // An empty reference means no book was imported, so the caller is not called at all.
        if (book.get() != null) {
            onImported.accept((BookInfos) book.get());
        }
    }
}
