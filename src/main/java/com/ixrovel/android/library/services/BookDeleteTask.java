/*
 * Runs a delete request over books as an observable action. request() removes each book from the
 * reader store, and its file when asked, then emits the request; onResult passes it on to the
 * optional callback.
 */
package com.ixrovel.android.library.services;

import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.synchro.model.DeleteMode;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.ui.DeleteCloudOptions;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.ObservableAction;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes the books of a request from the library, off the main thread: with their notes and
 * their file when asked. A cloud copy removed "from the cloud only" keeps its local book.
 */
public final class BookDeleteTask extends ObservableAction<DeleteRequest<BookInfos>> {
    private final Consumer<DeleteRequest<BookInfos>> callback;
    private final DeleteRequest<BookInfos> request;

    /** @param callback told once the books are deleted; may be null */
    public BookDeleteTask(Consumer<DeleteRequest<BookInfos>> callback, DeleteRequest<BookInfos> request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    protected Observable<DeleteRequest<BookInfos>> request() {
        // Missing options fall back to a fresh RemoveDocumentsOptions: all flags false and no
        // cloud option. So synced books are included, notes are kept (WITHOUT_DEPS) and files stay
        // on disk.
        DeleteRequest.RemoveDocumentsOptions options = request.options != null ? request.options : new DeleteRequest.RemoveDocumentsOptions();
        BookInfosLookup store = BookariApplication.getInstance().getReaderStore();
        List<BookInfos> books = new ArrayList<>(request.unsyncedSection.documents);
        // With REMOVE_FROM_CLOUD the synced section is skipped here. For example, a request with 2
        // device-only books and 3 cloud books deletes only the 2.
        if (options.cloudOption != DeleteCloudOptions.REMOVE_FROM_CLOUD) {
            books.addAll(request.syncedSection.documents);
        }
        for (BookInfos book : books) {
            store.delete(book, options.deleteNotes ? DeleteMode.WITH_DEPS : DeleteMode.WITHOUT_DEPS);
            // The file is touched only when deleting files was asked for and the file exists. A
            // failed delete is logged and the loop goes on to the next book.
            if (options.deleteFile && book.getFile() != null && book.getFile().exists() && !book.getFile().delete()) {
                Logger.warn("Could not delete " + book.getFile());
            }
        }
        return Observable.just(request);
    }

    @Override
    protected void onResult(DeleteRequest<BookInfos> result, ActivityWrapper host) {
        // No callback means there is no one to tell; a throwing callback is logged so the result
        // still completes.
        if (callback != null) {
            try {
                callback.accept(result);
            } catch (Exception e) {
                Logger.error("Delete callback failed", e);
            }
        }
    }
}
