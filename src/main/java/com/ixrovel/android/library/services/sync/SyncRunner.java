/*
 * Background action that first moves every book in outside into the library's root folder under
 * its own file name. It then marks all the given books for a cloud sync. When the result arrives
 * on the host, it runs the synchronizer's runnable.
 */
package com.ixrovel.android.library.services.sync;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.ObservableAction;
import com.ixrovel.library.cache.CoverCache;
import com.ixrovel.util.RunnableUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import io.reactivex.Observable;
import logging.core.Logger;

/**
 * Moves the books that are outside the library into its root folder, then syncs all the books
 * asked for; the synchronizer's runnable runs when done.
 */
final class SyncRunner extends ObservableAction<Boolean> {
    private final BookSynchronizer synchronizer;
    private final List<BookInfos> outside;
    private final Collection<BookInfos> books;

    SyncRunner(BookSynchronizer synchronizer, List<BookInfos> outside, Collection<BookInfos> books) {
        this.synchronizer = synchronizer;
        this.outside = outside;
        this.books = books;
    }

    @Override
    protected Observable<Boolean> createObservable() {
        // The root is read once, so every book moves into the same folder.
        String root = synchronizer.library.getRootFolder();
        for (BookInfos book : outside) {
            // A failed move is logged and skipped; that book stays where it was but is still
            // passed to onSync below.
            try {
                book.moveTo(new File(root, book.filename).getAbsolutePath(), CoverCache.getInstance());
            } catch (IOException e) {
                Logger.warn("book not moved to the library: " + book.filename, e);
            }
        }
        // All requested books are synced, moved or not; an empty collection makes onSync return
        // without starting a sync.
        synchronizer.onSync(books);
        // The value is always TRUE; only its arrival matters, since it triggers onResult.
        return Observable.just(Boolean.TRUE);
    }

    @Override
    protected void onResult(Boolean result, ActivityWrapper host) {
        // The runnable runs after the work, on the host side of ObservableAction.
        RunnableUtils.run(synchronizer.runnable);
    }
}
