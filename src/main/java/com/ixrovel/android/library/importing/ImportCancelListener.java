/*
 * Bridges the cancel of the import's progress dialog to the import task. It keeps no state of its
 * own beyond the task it is given.
 */
package com.ixrovel.android.library.importing;

import android.content.DialogInterface;

/**
 * Cancelling the import's progress dialog cancels the import: the book being added is finished,
 * the others are left.
 */
final class ImportCancelListener implements DialogInterface.OnCancelListener {
    private final AddBooksTask task;

    ImportCancelListener(AddBooksTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancelTask();
    }
}
