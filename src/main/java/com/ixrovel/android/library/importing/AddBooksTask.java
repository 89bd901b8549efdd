/*
 * Tracks one batch import of selected books and holds the state that AddBooksWorker reads and
 * updates directly: the running processedCount, the time of the last progress event, the total and
 * the addToLibrary flag. Progress goes out as ImportProgress values pushed through an
 * ObservableEmitter. The worker pushes one after finishing an entry, and the nested
 * ProgressListener pushes one while a download runs. When the task cleans up or is re-attached to
 * an activity, updateDialog reports through ProgressDialogCallbacks, but only if at least one
 * entry was processed.
 */
package com.ixrovel.android.library.importing;

import android.content.Context;

import com.hw.cookie.drm.DrmFulfillmentProgress;
import com.hw.cookie.ebookreader.engine.adobe.DRMErrorType;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.services.BaseImportTask;
import com.ixrovel.android.library.services.BookImportService;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.api.FulfillmentCallback;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ui.dialog.ProgressDialogCompat;

import java.util.Collection;
import io.reactivex.ObservableEmitter;

/**
 * Adds the given selected Books
 */
public final class AddBooksTask extends BaseImportTask {

    public interface ProgressDialogCallbacks {
        void showDialog();
        void hideDialog();
    }

    /**
     * Immutable progress snapshot. downloadedPortion is 0 when the worker emits after finishing an
     * entry, and it carries the count passed to onProgress when a download reports.
     */
    public static final class ImportProgress {

        public final int processedBooks;

        public final int totalBooks;

        final int downloadedPortion;

        ImportProgress(int processedBooks, int totalBooks, int downloadedPortion) {
            this.processedBooks = processedBooks;
            this.totalBooks = totalBooks;
            this.downloadedPortion = downloadedPortion;
        }
        
        @Override
        public String toString(){
            return "Progress{"+
                "nbProcessedBooks="+this.processedBooks + ", " +
                "nbTotalBooks="+ this.totalBooks + ", " +
                "downloadedBookPortion="+this.downloadedPortion  +
            "}";
        }
    }

    final BookImportService import_service;

    private final ProgressDialogCallbacks dialogCallbacks;

    final BooksAddedCallback booksAddedCallback;

    /**
     * Number of entries the batch was started with; it is the total in every ImportProgress and
     * picks the singular or plural dialog title.
     */
    final int totalCount;

    final boolean addToLibrary;

    private final boolean hideOnCancel;

    /**
     * Set by ShowProgressRunnable on the main thread; attachActivity dismisses it and clears the
     * reference.
     */
    public ProgressDialogCompat progressDialog;

    /**
     * Incremented by AddBooksWorker after every entry, whether its import succeeded, failed or
     * only started a download.
     */
    int processedCount;

    /**
     * Starts at 0, so the worker's first entry always passes the 500 ms check and emits progress.
     */
    long lastProgressTime;

    public AddBooksTask(BookImportService import_service, ProgressDialogCallbacks dialogCallbacks,
                        BooksAddedCallback booksAddedCallback, int totalCount, boolean addToLibrary, boolean hideOnCancel) {
        this.import_service = import_service;
        this.dialogCallbacks = dialogCallbacks;
        this.booksAddedCallback = booksAddedCallback;
        this.totalCount = totalCount;
        this.addToLibrary = addToLibrary;
        this.hideOnCancel = hideOnCancel;
    }

    @Override
    protected final void onCleanup() {
        updateDialog();
    }

    /**
     * Dismisses the dialog that belonged to the previous activity before dropping the reference,
     * then reports completion state the same way onCleanup does.
     */
    public void attachActivity(MnoActivity activity) {
        DialogUtils.dismissDialog(activity, progressDialog);
        progressDialog = null;
        updateDialog();
    }

    /**
     * With ImportDialogCallbacks as the callbacks, showDialog reports the import as finished with
     * true and hideDialog asks for a sync. Nothing is reported while processedCount is still 0,
     * for example when the import is cancelled before the first entry.
     */
    private void updateDialog() {
        if (processedCount > 0) {
            dialogCallbacks.showDialog();
            if (hideOnCancel) {
                dialogCallbacks.hideDialog();
            }
        }
    }

    public interface BooksAddedCallback {
        void onBooksAdded(Collection<BookInfos> books);
    }

    final class ProgressListener implements FulfillmentCallback {
        private final ObservableEmitter<ImportProgress> progressEmitter;

        private final Context context;

        ProgressListener(ObservableEmitter<ImportProgress> progressEmitter, Context context) {
            this.progressEmitter = progressEmitter;
            this.context = context;
        }

        @Override
        public void onFulfillmentStarted() {
            // do nothing
        }

        @Override
        public final void onProgress(int count, int total, DrmFulfillmentProgress progress) {
            // Uses processedCount as it stands when the download reports, so the book being
            // downloaded is not yet counted.
            progressEmitter.onNext(new ImportProgress(processedCount, totalCount, count));
        }

        @Override
        public final void onBookFilePath(final String filePath) {
        }

        @Override
        public final void onDownloadFailed(DRMErrorType errorType, String message, String details) {
        }

        @Override
        public final void showDownloadError(String referenceId, String errorMessage, String errorDetails) {
            // Only errorDetails is shown; referenceId and errorMessage are not used.
            DialogBuilder.create(context)
                .setTitle(R.string.downloading_error)
                .setMessage(errorDetails)
                .show();
        }

        @Override
        public final void onDownloadStarted(String referenceId) {
        }

        @Override
        public final void onDownloadSucceeded() {
            // do nothing
        }

        @Override
        public final void onDownloadCancelled() {
            // do nothing
        }

        @Override
        public final void onDownloadError() {
            // do nothing
        }

        @Override
        public void showProgressDialog() {
            // do nothing
        }

        @Override
        public void onDownloadFinished() {
            // do nothing
        }

    }

}
