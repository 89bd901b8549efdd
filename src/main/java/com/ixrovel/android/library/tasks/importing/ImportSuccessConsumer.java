/*
 * Turns each progress event into a percentage on the task's progress dialog.
 */
package com.ixrovel.android.library.tasks.importing;

import com.ixrovel.android.library.importing.AddBooksTask;

import io.reactivex.functions.Consumer;

/**
 * Moves the import's progress bar (0 to 100) as books are added.
 */
public final class ImportSuccessConsumer implements Consumer<AddBooksTask.ImportProgress> {
    private final AddBooksTask task;

    public ImportSuccessConsumer(AddBooksTask task) {
        this.task = task;
    }

    @Override
    public void accept(AddBooksTask.ImportProgress progress) {
        // A missing dialog or a zero total skips the update, which also avoids dividing by zero.
        if (task.progressDialog != null && progress.totalBooks > 0) {
            // Integer maths rounds down: 3 of 7 books gives 300 / 7 = 42.
            task.progressDialog.setProgress(progress.processedBooks * 100 / progress.totalBooks);
        }
    }
}
