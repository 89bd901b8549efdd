/*
 * Negative-button callback for the adding dialog that cancels the DrmFulfillmentTask it was built
 * with, ignoring which dialog or action is reported.
 */
package com.ixrovel.android.explorer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class ImportCancelListener implements MaterialDialog.SingleButtonCallback {
    private final DrmFulfillmentTask task;

    ImportCancelListener(DrmFulfillmentTask task) {
        this.task = task;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        task.cancel();
    }
}
