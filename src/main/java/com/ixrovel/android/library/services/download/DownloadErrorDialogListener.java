/*
 * Whichever button closes the failure dialog, its index is ignored and the task's onCancelDialog
 * runs with the activity, which ends the download.
 */
package com.ixrovel.android.library.services.download;

import android.content.DialogInterface;

import com.ixrovel.android.library.util.ActivityWrapper;

/**
 * The "download failed" dialog was closed: the download is over.
 */
final class DownloadErrorDialogListener implements DialogInterface.OnClickListener {
    private final DownloadBookTask task;
    private final ActivityWrapper activity;

    DownloadErrorDialogListener(DownloadBookTask task, ActivityWrapper activity) {
        this.task = task;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.onCancelDialog(activity);
    }
}
