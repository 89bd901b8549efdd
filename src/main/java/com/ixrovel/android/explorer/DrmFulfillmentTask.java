/*
 * Downloads a book through DownloadBookTask and acts as its own DRM fulfillment listener, driving
 * a determinate download dialog and then an indeterminate adding dialog. Fulfillment progress is
 * published as DownloadProgress, and updateProgress shows the download dialog while the value is
 * below 100, then swaps it for the adding dialog at exactly 100. After a successful download,
 * doImportInBackground records the file and refreshes the dialog text with its name. For LCP files
 * it also queues LCP initialization and status-document handling, which close both dialogs when
 * done. Download errors close both dialogs too.
 */
package com.ixrovel.android.explorer;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hw.cookie.drm.DRM;
import com.hw.cookie.drm.DRMException;
import com.hw.cookie.drm.DrmFulfillmentListener;
import com.hw.cookie.drm.DrmFulfillmentProgress;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.services.BookRequest;
import com.ixrovel.android.library.services.ImportFailedException;
import com.ixrovel.android.library.services.download.DownloadBookTask;
import com.ixrovel.android.library.services.download.DownloadProgress;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.drm.DrmProvider;
import com.ixrovel.drm.lcp.LcpDrmInitializer;
import com.ixrovel.drm.lcp.LcpProvider;
import com.ixrovel.drm.lcp.LcpStatusDocument;
import com.ixrovel.drm.lcp.status.LcpStatusDocumentAction;
import com.ixrovel.drm.lcp.status.LcpStatusDocumentHandler;
import com.ixrovel.util.Pair2;
import com.ixrovel.util.RunnableUtils;
import com.ixrovel.util.network.DownloadResult;

import java.io.File;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.apache.commons.io.FilenameUtils;
import timber.log.Timber;

public abstract class DrmFulfillmentTask extends DownloadBookTask implements DrmFulfillmentListener {
    /**
     * Created lazily by showDownloadDialog and set back to null once progress reaches 100, so a
     * later call builds a new one.
     */
    protected MaterialDialog downloadDialog;
    /**
     * Created lazily by showAddingDialog and closed by dismissProgressDialog.
     */
    protected MaterialDialog addDialog;
    /**
     * Set only after a successful download, and getFileName yields an empty name while it is still
     * null.
     */
    private File file;

    protected DrmFulfillmentTask(BookariApplication application, BookRequest bookRequest, boolean drmOnly) {
        super(application, bookRequest);
        // FileFulfillmentTask passes true here and HttpFulfillmentTask passes false.
        options.setDrmMode(drmOnly);
    }

    /**
     * Returns this task, so fulfillment callbacks such as onFulfillmentProgress arrive back in
     * this class.
     */
    @Override
    protected final DrmFulfillmentListener getDrmProvider() {
        return this;
    }

    @Override
    public final BookInfos doImportInBackground(Pair2<File, DownloadResult> fileDownloadResultPair, final ActivityWrapper activityWrapper) throws DRMException {
        DownloadResult result = fileDownloadResultPair.second;
        if (result.success) {
            // The file is stored before the dialog update so that getDownloadingMessage can
            // include its name, which was empty when the dialog was first built.
            file = fileDownloadResultPair.first;
            if (downloadDialog != null) {
                // This runs off the main thread, so the text update is posted to the main thread.
                // The null check is repeated there because updateProgress may clear downloadDialog
                // before the posted action runs.
                AndroidSchedulers.mainThread().scheduleDirect(() -> {
                    if (downloadDialog != null) {
                        downloadDialog.setContent(getDownloadingMessage(activityWrapper.getContext()));
                    }
                });
            }

            // Only a file whose provider is LCP gets the extra steps, and every other file goes
            // straight to the parent import.
            DrmProvider drmProvider = application.libraryServices.drmManager.findProvider(file);
            if (drmProvider != null && drmProvider.drm == DRM.LCP) {
                LcpProvider lcpProvider = (LcpProvider) drmProvider;
                // Assumes the wrapped activity is an MnoActivity, and the cast throws otherwise.
                MnoActivity activity = (MnoActivity) activityWrapper.getActivity();
                // The same callback is handed to both LCP tasks, and either one closes the
                // download and adding dialogs.
                Runnable onInitialized = () -> dismissProgressDialog(activityWrapper);
                Timber.d("initDrmSystemBeforeFulfillmentInReader, activity: " + activity);
                // The initializer is submitted first, then the status document is loaded and
                // handled with the OPEN_BOOK action, both through the provider's runTask.
                lcpProvider.runTask(new LcpDrmInitializer(lcpProvider, file, activity, onInitialized, RunnableUtils.NO_OP));
                LcpStatusDocument statusDocument = lcpProvider.loadStatusDocument(file);
                lcpProvider.runTask(new LcpStatusDocumentHandler(lcpProvider, file, statusDocument, lcpProvider.lcpService,
                        activity, LcpStatusDocumentAction.OPEN_BOOK, onInitialized));
            }
        }
        // The parent import runs in every case: after a failed download, a plain file, or an LCP
        // file.
        return super.doImportInBackground(fileDownloadResultPair, activityWrapper);
    }

    /** Closes the download and adding dialogs. */
    private void dismissProgressDialog(ActivityWrapper activityWrapper) {
        DialogUtils.dismiss(activityWrapper, downloadDialog);
        DialogUtils.dismiss(activityWrapper, addDialog);
    }

    @Override
    public final void onDownloadError(ActivityWrapper activityWrapper, DRMException e, Dialog dialog, BookInfos bookInfos, Pair2<File, DownloadResult> fileDownloadResultPair, ImportFailedException ife) {
        // Both dialogs are closed before the parent handles the error, so neither stays open
        // afterwards.
        dismissProgressDialog(activityWrapper);
        super.onDownloadError(activityWrapper, e, dialog, bookInfos, fileDownloadResultPair, ife);
    }

    @Override
    public final void onFulfillmentProgress(DrmFulfillmentProgress progress, double percent, double total) {
        // The doubles are truncated to ints, so for example 99.9 becomes 99 and keeps the download
        // dialog open until exactly 100 arrives.
        publishProgress(new DownloadProgress((int) percent, (int) total));
    }

    @Override
    public final void updateProgress(DownloadProgress progress, ActivityWrapper activityWrapper) {
        // Below 100 the download dialog is created if missing, and showDownloadDialog ignores
        // repeated calls once it exists.
        if (progress.value < 100) {
            showDownloadDialog(activityWrapper);
        }
        if (downloadDialog != null) {
            downloadDialog.setMaxProgress(progress.max);
            downloadDialog.setProgress(progress.value);
        }
        // Only a value of exactly 100 ends the download phase: for example, 100 of 100 dismisses
        // and forgets the download dialog and opens the adding dialog. A value above 100 only
        // updates an existing dialog.
        if (progress.value == 100) {
            DialogUtils.dismiss(activityWrapper, downloadDialog);
            downloadDialog = null;
            showAddingDialog(activityWrapper);
        }
    }

    /**
     * Builds a non-cancelable dialog with a determinate bar capped at 100 and a cancel button that
     * cancels this task through DownloadCancelListener.
     */
    public void showDownloadDialog(ActivityWrapper activityWrapper) {
        if (downloadDialog == null) {
            Context context = activityWrapper.getContext();
            downloadDialog = new MaterialDialog.Builder(context)
                    .title(R.string.please_wait)
                    .cancelable(false)
                    .content(getDownloadingMessage(context))
                    .progress(false, 100)
                    .negativeText(R.string.cancel_label)
                    .onNegative(new DownloadCancelListener(this))
                    .build();
            DialogUtils.show(activityWrapper, downloadDialog, false);
        }
    }

    @NonNull
    private String getDownloadingMessage(Context context) {
        return context.getString(R.string.downloading_please_wait, getFileName());
    }

    /**
     * Indeterminate dialog shown once downloading ends; its cancel button cancels this task
     * through ImportCancelListener.
     */
    public void showAddingDialog(ActivityWrapper activityWrapper) {
            if (addDialog == null) {
                Context context = activityWrapper.getContext();
                addDialog = new MaterialDialog.Builder(context)
                        .title(R.string.please_wait)
                        .cancelable(false)
                        .content(context.getString(R.string.adding_book) + " " + getFileName())
                        .progressIndeterminateStyle(true)
                        .negativeText(R.string.cancel_label)
                        .onNegative(new ImportCancelListener(this))
                        .build();
                DialogUtils.show(activityWrapper, addDialog, false);
            }
    }

    @NonNull
    private String getFileName() {
        // Removes only the last extension, so "book.epub" gives "book".
        return file != null ? FilenameUtils.removeExtension(file.getName()) : "";
    }
}
