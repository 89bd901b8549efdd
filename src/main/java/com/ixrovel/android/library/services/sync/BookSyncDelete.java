/*
 * Book version of the sync-or-delete action used by the library screens. It feeds the superclass a
 * set copy of the books and the application's library services. It supplies a BookSynchronizer
 * over the book collection and the book service for the actual work. The LibraryComponent argument
 * is not stored.
 */
package com.ixrovel.android.library.services.sync;

import com.hw.cookie.document.service.DocumentService;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.service.BookCollection;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.callbacks.LibraryComponent;

import java.util.Collection;
import java.util.HashSet;

/**
 * Syncs or deletes books through the cloud, for the library's screens.
 */
public final class BookSyncDelete extends AbstractSyncDelete<BookInfos> {

    public BookSyncDelete(Collection<BookInfos> books, LibraryComponent library, MnoActivity activity, Runnable runnable) {
        // The HashSet copy drops books that are equal to each other and isolates the action from
        // later changes to the caller's collection.
        super(new HashSet<>(books), BookariApplication.getInstance().libraryServices, activity, runnable);
    }

    private BookCollection books() {
        // The cast assumes the application component's collection is a BookCollection; any other
        // type throws ClassCastException.
        return (BookCollection) appComponent.getBookCollection();
    }

    @Override
    protected BaseSynchronizer<BookInfos> getSynchronizer() {
        // A new synchronizer is built on each call, sharing this action's activity and runnable.
        return new BookSynchronizer(activity, runnable, appComponent.getCloudService(), books(), appComponent.getBookInfosLookup(), false, false);
    }

    @Override
    protected DocumentService<BookInfos> getService() {
        return appComponent.getBookService();
    }
}
