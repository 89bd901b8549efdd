/*
 * Links the loading dialog's cancel event to the OpdsLoaderTask by setting its cancelled flag,
 * which DocumentLoadedConsumer checks before it shows a result.
 */
package com.ixrovel.android.opds.utils;

import android.content.DialogInterface;

/**
 * The loading dialog was cancelled: the fetched feed will be dropped.
 */
final class LoadingCancelListener implements DialogInterface.OnCancelListener {
    private final OpdsLoaderTask task;

    LoadingCancelListener(OpdsLoaderTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.setCancelled(true);
    }
}
