/*
 * Cancel listener of the download's progress dialog. Cancelling the dialog, for example with back,
 * cancels the whole download task.
 */
package com.ixrovel.android.library.services.download;

import android.content.DialogInterface;

/**
 * The download's progress dialog was cancelled: so is the download.
 */
final class ProgressDialogCancelListener implements DialogInterface.OnCancelListener {
    private final DownloadBookTask task;

    ProgressDialogCancelListener(DownloadBookTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The dialog passed in is not used; only the task is cancelled.
        task.cancel();
    }
}
