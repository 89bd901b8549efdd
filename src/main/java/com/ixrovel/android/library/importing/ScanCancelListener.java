/*
 * Hooks the scan dialog's negative button to the folder scan task, so pressing it calls the task's
 * cancel; the dialog and button passed in are ignored.
 */
package com.ixrovel.android.library.importing;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The scan dialog's cancel button: stops the scan.
 */
final class ScanCancelListener implements MaterialDialog.SingleButtonCallback {
    private final FolderScanTask scanTask;

    ScanCancelListener(FolderScanTask scanTask) {
        this.scanTask = scanTask;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        scanTask.cancel();
    }
}
