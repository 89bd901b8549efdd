/*
 * Forwards any dismissal of the success dialog to the task's onDialogClosed; Android dismisses a
 * dialog after cancelling it, so this also runs after a cancel.
 */
package com.ixrovel.android.library.services.download;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The "downloaded" dialog went away: the download is over.
 */
final class DownloadSuccessDismissListener implements DialogInterface.OnDismissListener {
    private final DownloadBookTask task;
    private final Context context;

    DownloadSuccessDismissListener(DownloadBookTask task, Context context) {
        this.task = task;
        this.context = context;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        task.onDialogClosed(context);
    }
}
