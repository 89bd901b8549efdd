/*
 * Logs the error, then hands the shared result reference and the activity to finishDownload. When
 * the failure came before the import, the source stored nothing in that reference.
 */
package com.ixrovel.android.library.services.download;

import com.ixrovel.android.library.util.ActivityWrapper;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.functions.Consumer;
import logging.core.Logger;

/**
 * The download failed: it ends as a download without a file (the error dialog).
 */
final class DownloadErrorConsumer implements Consumer<Throwable> {
    private final DownloadBookTask task;
    private final AtomicReference result;
    private final ActivityWrapper activity;

    DownloadErrorConsumer(DownloadBookTask task, AtomicReference result, ActivityWrapper activity) {
        this.task = task;
        this.result = result;
        this.activity = activity;
    }

    @Override
    public void accept(Throwable error) throws Exception {
        Logger.error("Download failed", error);
        task.finishDownload(result, activity);
    }
}
