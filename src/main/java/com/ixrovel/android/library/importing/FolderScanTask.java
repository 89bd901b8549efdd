/*
 * Runs a folder scan for book files and acts as the cancel token and progress sink for the walker
 * doing the search. scan must be called before any progress message can reach the emitter. Each
 * folder name is pushed to the subscriber, and the stream completes once every folder has been
 * searched. onScanFinished then dismisses the progress dialog and hands everything found to the
 * import listener.
 */
package com.ixrovel.android.library.importing;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hw.cookie.framework.CancelToken;
import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.services.BookImportService;
import com.ixrovel.android.library.services.BookSearchWalker;
import com.ixrovel.android.utils.DialogUtils;

import java.util.Collection;
import java.util.List;

import io.reactivex.ObservableEmitter;

/**
 * Scans folders for book files not in the library yet, reporting the folder it is in, and hands
 * what it found to the listener once done (cancelled or not: what was found so far is offered).
 */
final class FolderScanTask implements CancelToken {
    private final BookImportService importService;
    private final ImportScanListener listener;
    /** The cancellable "scanning" dialog, shown by {@link ScanDialogRunnable}. */
    MaterialDialog progressDialog;
    /**
     * Volatile so that a cancel() from one thread is seen by isCancelled() on the thread running
     * the scan.
     */
    private volatile boolean cancelled;
    /**
     * Set by scan. Messages that arrive before it is set are dropped.
     */
    private ObservableEmitter<Object> emitter;

    FolderScanTask(BookImportService importService, ImportScanListener listener) {
        this.importService = importService;
        this.listener = listener;
    }

    /** Walks each folder, adding the book files found to {@code found}. */
    void scan(List<ExplorerEntry> folders, Collection<ExplorerEntry> found, ObservableEmitter<Object> emitter) {
        this.emitter = emitter;
        // The walker gets this task as its token, so it reports through onMessage and setCurrent
        // and checks isCancelled.
        BookSearchWalker walker = new BookSearchWalker(importService.getDownloadService(), found, this);
        for (ExplorerEntry folder : folders) {
            walker.search(folder);
        }
        // Completion is signalled after the walker returns from the last folder, even when
        // cancelled, so that what was found still gets offered.
        emitter.onComplete();
    }

    void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void onProgress(int total, int current, int speed) {
    }

    @Override
    public void onMessage(String message) {
        setCurrent(message);
    }

    /** Reports the folder being scanned to the dialog. */
    @Override
    public void setCurrent(String current) {
        // RxJava 2 does not accept null items, so null names are skipped, as are messages that
        // come before scan.
        if (emitter != null && current != null) {
            emitter.onNext(current);
        }
    }

    void onScanFinished(MnoActivity activity, Collection<ExplorerEntry> found) {
        DialogUtils.dismiss(activity, progressDialog);
        // Cleared after dismissal so that the dialog reference is not kept or dismissed a second
        // time.
        progressDialog = null;
        listener.showImportDialog(found);
    }
}
