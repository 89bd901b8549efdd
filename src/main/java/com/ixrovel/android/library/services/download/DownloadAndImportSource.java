/*
 * Runs a book download and its import inside an RxJava Observable. The emitter goes to the task
 * before the download starts, so progress the task publishes reaches subscribers. The imported
 * book is stored in the shared reference before onComplete fires.
 */
package com.ixrovel.android.library.services.download;

import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.util.Pair2;
import com.ixrovel.util.network.DownloadResult;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Downloads the book, then adds it to the library, emitting the download's progress; the book
 * (null when it failed) is left in the reference.
 */
final class DownloadAndImportSource implements ObservableOnSubscribe<DownloadProgress> {
    private final DownloadBookTask task;
    private final ActivityWrapper activity;
    private final AtomicReference book;

    DownloadAndImportSource(DownloadBookTask task, ActivityWrapper activity, AtomicReference book) {
        this.task = task;
        this.activity = activity;
        this.book = book;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void subscribe(ObservableEmitter<DownloadProgress> emitter) {
        task.publisher = emitter;
        Pair2<File, DownloadResult> download = task.downloadBook(activity);
        // If the download or the import throws, completion is skipped and the exception reaches
        // the subscriber's error consumer through RxJava.
        book.set(task.importBook(download, activity));
        emitter.onComplete();
    }
}
