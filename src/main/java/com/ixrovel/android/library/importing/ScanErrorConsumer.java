/*
 * Error handler of the folder scan's stream: it logs the failure, then ends the scan the same way
 * a finished scan ends, with the files collected so far.
 */
package com.ixrovel.android.library.importing;

import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.library.activities.MnoActivity;

import io.reactivex.functions.Consumer;
import logging.core.Logger;

import java.util.Collection;

/**
 * A scan that failed still offers the files it found before the failure.
 */
final class ScanErrorConsumer implements Consumer<Throwable> {
    private final FolderScanTask scanTask;
    private final MnoActivity activity;
    private final Collection<ExplorerEntry> found;

    ScanErrorConsumer(FolderScanTask scanTask, MnoActivity activity, Collection<ExplorerEntry> found) {
        this.scanTask = scanTask;
        this.activity = activity;
        this.found = found;
    }

    @Override
    public void accept(Throwable error) {
        Logger.error("Folder scan failed", error);
        // Whatever the collection holds when the error arrives is offered, and an empty collection
        // still goes through onScanFinished.
        scanTask.onScanFinished(activity, found);
    }
}
