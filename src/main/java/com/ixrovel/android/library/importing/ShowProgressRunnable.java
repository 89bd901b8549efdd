/*
 * Creates and shows the AddBooksTask progress dialog on the activity and stores it on the task, so
 * attachActivity can dismiss it later.
 */
package com.ixrovel.android.library.importing;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ui.dialog.ProgressDialogCompat;

public final class ShowProgressRunnable implements Runnable {

    private final AddBooksTask task;

    private final MnoActivity activity;

    public ShowProgressRunnable(AddBooksTask task, MnoActivity activity) {
        this.task = task;
        this.activity = activity;
    }

    @Override
    public final void run() {
        AddBooksTask task = this.task;
        MnoActivity activity = this.activity;
        task.progressDialog = new ProgressDialogCompat(activity);
        // A totalCount of 1 picks the singular title; the count is passed as the format argument
        // either way.
        task.progressDialog.setTitle(activity.getString(task.totalCount == 1 ? R.string.adding_book : R.string.adding_books, task.totalCount));
        task.progressDialog.setIndeterminate(false);
        task.progressDialog.setCancelable(true);
        // Cancelling goes to an ImportCancelListener for this task; the dialog is determinate and
        // runs from 0 to 100.
        task.progressDialog.setOnCancelListener(new ImportCancelListener(task));
        task.progressDialog.setProgress(0);
        task.progressDialog.setMax(100);
        DialogUtils.showDialog(activity, task.progressDialog, false);
    }
}
