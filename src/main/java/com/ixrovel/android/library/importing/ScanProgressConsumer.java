/*
 * Progress handler of the folder scan's stream: each item it receives is written as text into the
 * scan task's progress dialog.
 */
package com.ixrovel.android.library.importing;

import io.reactivex.functions.Consumer;

/**
 * Shows the folder being scanned in the scan dialog.
 */
final class ScanProgressConsumer implements Consumer<Object> {
    private final FolderScanTask scanTask;

    ScanProgressConsumer(FolderScanTask scanTask) {
        this.scanTask = scanTask;
    }

    @Override
    public void accept(Object current) {
        // The dialog may be absent, and then the item is dropped.
        if (scanTask.progressDialog != null) {
            scanTask.progressDialog.setContent(String.valueOf(current));
        }
    }
}
