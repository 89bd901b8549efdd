/*
 * Runs the import loop of an AddBooksTask over a list of explorer entries, one at a time. For
 * entries whose isDropboxEntry() is true, it registers a ProgressListener and starts an
 * asynchronous DownloadBookApiTask. All other entries are imported synchronously from their local
 * file through the task's BookImportService. After each entry it bumps the shared counter, emits
 * throttled progress and checks for cancellation, then hands the books it imported to the task's
 * BooksAddedCallback.
 */
package com.ixrovel.android.library.importing;

import android.util.Log;

import com.hw.cookie.drm.DRM;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.files.FileNameUtils;
import com.hw.cookie.jdbc.TransactionTask;
import com.ixrovel.android.explorer.model.ExplorerBookEntry;
import com.ixrovel.android.explorer.model.ExplorerDocumentEntry;
import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.library.services.BookImportService;
import com.ixrovel.android.library.services.BookRequest;
import com.ixrovel.android.library.services.CreateBookInfosParams;
import com.ixrovel.api.ProgressBroadCastReceiver;
import com.ixrovel.api.internal.DownloadBookApiTask;
import com.ixrovel.bookari.Mimetypes;


import java.io.File;
import java.util.ArrayList;
import java.util.List;
import io.reactivex.ObservableEmitter;

public final class AddBooksWorker implements TransactionTask {

    private final AddBooksTask task;

    private final List entries;

    private final ObservableEmitter emitter;

    private final MnoActivity activity;

    public AddBooksWorker(
            AddBooksTask task, List entries, final ObservableEmitter emitter, final MnoActivity activity) {
        this.task = task;
        this.entries = entries;
        this.emitter = emitter;
        this.activity = activity;
    }

    @Override
    public final void execute() {
        final String TAG = "AddBooksTask";
        final AddBooksTask task = this.task;
        List<ExplorerEntry> entries = this.entries;
        final ObservableEmitter progressEmitter = this.emitter;
        final MnoActivity activity = this.activity;
        final List<BookInfos> booksToAdd = new ArrayList<BookInfos>();

        // Entries flagged by isDropboxEntry must be ExplorerBookEntry and all others must be
        // ExplorerDocumentEntry, since both casts happen outside the try block.
        for (ExplorerEntry entry : entries) {
            if(entry.isDropboxEntry()){
                ExplorerBookEntry dropboxEntry = (ExplorerBookEntry) entry;
                // A new listener is registered for each such entry, bound to this emitter and
                // activity so that download progress and errors reach the same stream and screen.
                ProgressBroadCastReceiver.addListener(task.new ProgressListener(progressEmitter, activity));
                dropboxEntry.prepareDownload();
                BookRequest request = BookRequest.create(dropboxEntry.localPath,
                        Mimetypes.fromFilename(dropboxEntry.metadata.getName()).mimetype);
                request.filename = dropboxEntry.metadata.getName();
                // The download runs on its own and its book is not put into booksToAdd, so the
                // callback at the end receives only the locally imported books.
                new DownloadBookApiTask(BookariApplication.getInstance(), request, Book2.getInstance().getLibrary())
                        .execute(activity);
            } else {

                File file = ((ExplorerDocumentEntry) entry).file;

                try {
                    Log.i(TAG, "add book: " + entry);

                    BookImportService import_service = task.import_service;

                    boolean addToLibrary = task.addToLibrary;
                    CreateBookInfosParams bookInfosParams = new CreateBookInfosParams(file, DRM.UNKNOWN, FileNameUtils.mimetypeFromFilename(file.getName()), null, null);
                    // A failure here is logged and skipped; the entry still counts as processed
                    // and the loop goes on.
                    BookInfos newBookInfos = import_service.importBook(bookInfosParams, addToLibrary);
                    booksToAdd.add(newBookInfos);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            task.processedCount++;

            // Throttles progress to at most one event per 500 ms. With the last event at t=0 and
            // entries finishing at t=200 and t=600, only the one at t=600 emits, since 600 - 0 >
            // 500 while 200 - 0 is not.
            if (System.currentTimeMillis() - task.lastProgressTime > 500) {
                emitter.onNext(new AddBooksTask.ImportProgress(task.processedCount, task.totalCount, 0));
                task.lastProgressTime = System.currentTimeMillis();
            }

            // Checked after the entry is counted, so the entry in progress always completes; on
            // cancel the callback below still receives the books imported so far.
            if (task.cancelled.get()) break;
        }
        task.booksAddedCallback.onBooksAdded(booksToAdd);
    }
}
