/*
 * Forwards a cancel of the success dialog, such as a back press, to the task's onDialogCancelled
 * with the context stored when the listener was built.
 */
package com.ixrovel.android.library.services.download;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The "downloaded" dialog was cancelled: the download is over.
 */
final class DownloadSuccessCancelListener implements DialogInterface.OnCancelListener {
    private final DownloadBookTask task;
    private final Context context;

    DownloadSuccessCancelListener(DownloadBookTask task, Context context) {
        this.task = task;
        this.context = context;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.onDialogCancelled(context);
    }
}
