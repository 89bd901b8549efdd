/*
 * Drives the import step that follows a finished download. showProgress opens the "adding book"
 * dialog, createImport turns the import into a one-item Observable, and exactly one of onImported
 * or onFailed ends the step. A ticker set from outside calls tick every second and is disposed
 * once the task is cancelled or the import is over.
 */
package com.ixrovel.android.library.services.download;

import android.app.Dialog;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.services.ImportFailedException;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.util.Pair2;
import com.ixrovel.util.network.DownloadResult;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * Adds a downloaded file to the library while the "adding book" dialog shows; a ticker checks
 * every second whether the task was cancelled.
 */
public final class ImportProgressTask {
    private final DownloadBookTask task;
    private final Pair2<File, DownloadResult> download;
    /**
     * Set by the code that starts the ticker; it stays null until then, and cancel skips it while
     * null.
     */
    Disposable ticker;
    /**
     * Null until showProgress runs, and still null if the task made no dialog; it is passed as is
     * to the task and to dismissDialog.
     */
    private Dialog dialog;

    ImportProgressTask(DownloadBookTask task, Pair2<File, DownloadResult> download) {
        this.task = task;
        this.download = download;
    }

    void showProgress(ActivityWrapper activity) {
        dialog = task.createAddingBookDialog(activity.getContext());
        if (dialog != null) {
            DialogUtils.showDialog(activity, dialog, false);
        }
    }

    /** Adds the file to the library (off the main thread). */
    Observable<BookInfos> createImport(ActivityWrapper activity) {
        // Runs the import at once on the calling thread, so this method belongs on a background
        // scheduler.
        BookInfos book = task.importBook(download, activity);
        if (book == null) {
            // A null book becomes an error carrying the request's mime type and the downloaded
            // file, so subscribers see ImportFailedException rather than an empty stream.
            return Observable.error(new ImportFailedException(task.bookRequest.mimetype, download.first));
        }
        return Observable.just(book);
    }

    void onImported(ActivityWrapper activity, BookInfos book) {
        // The ticker is stopped first so no tick runs while the task handles the result.
        cancel();
        task.onDownloadError(activity, null, dialog, book, download, null);
    }

    /** The import failed (the user was told by the import): the dialog goes. */
    void onFailed(ActivityWrapper activity) {
        // The ticker stops, then the dialog goes, then the task is told it is over.
        cancel();
        DialogUtils.dismissDialog(activity, dialog);
        task.onDialogDismissed(activity);
    }

    /** Called every second while the import runs. */
    void tick() {
        // Cancellation only disposes the ticker here.
        if (task.cancelled.get()) {
            cancel();
        }
    }

    /** Stops the import's ticker (the task was cancelled or is over). */
    public void cancel() {
        if (ticker != null) {
            ticker.dispose();
        }
    }
}
