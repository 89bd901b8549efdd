/*
 * Handles an import error in the download flow by logging its message as a warning. It then lets
 * the progress task close its dialog and end the download.
 */
package com.ixrovel.android.library.services.download;

import com.ixrovel.android.library.util.ActivityWrapper;

import io.reactivex.functions.Consumer;
import logging.core.Logger;

/**
 * The downloaded file could not be added to the library.
 */
final class ImportErrorConsumer implements Consumer<Throwable> {
    private final ImportProgressTask progressTask;
    private final ActivityWrapper activity;

    ImportErrorConsumer(ImportProgressTask progressTask, ActivityWrapper activity) {
        this.progressTask = progressTask;
        this.activity = activity;
    }

    @Override
    public void accept(Throwable error) {
        Logger.warn("Import failed: " + error.getMessage());
        // Cleanup is left to onFailed, which stops the ticker, dismisses the dialog and ends the
        // task.
        progressTask.onFailed(activity);
    }
}
