/*
 * Error handler of an import stream. It logs the error, dismisses the task's progress dialog,
 * clears the field and lets the task clean up.
 */
package com.ixrovel.android.library.tasks.importing;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.importing.AddBooksTask;
import com.ixrovel.android.utils.DialogUtils;

import io.reactivex.functions.Consumer;
import logging.core.Logger;

/**
 * An import that failed: its progress dialog goes and its finishing hooks run.
 */
public final class ImportErrorConsumer implements Consumer<Throwable> {
    private final AddBooksTask task;
    private final MnoActivity activity;

    public ImportErrorConsumer(AddBooksTask task, MnoActivity activity) {
        this.task = task;
        this.activity = activity;
    }

    @Override
    public void accept(Throwable error) {
        Logger.error("Import failed", error);
        // The dialog field is read before being cleared, so the dismiss gets the dialog that was
        // shown.
        DialogUtils.dismiss(activity, task.progressDialog);
        // Clearing the field keeps ImportSuccessConsumer from updating a dismissed dialog.
        task.progressDialog = null;
        task.cleanup();
    }
}
