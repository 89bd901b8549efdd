/*
 * Starts a background import of explorer entries into the library. It builds an AddBooksTask for
 * the progress dialog and an ImportListener for the post-import synchro update. It schedules the
 * progress display on the main thread, then runs an ImportCallable on an I/O thread and delivers
 * success, error and completion back to the main thread. The stream is bound to the activity
 * lifecycle, so it stops when the activity does.
 */
package com.ixrovel.android.library.services;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.importing.AddBooksTask;
import com.ixrovel.android.library.importing.ShowProgressRunnable;
import com.ixrovel.android.library.tasks.importing.ImportCallable;
import com.ixrovel.android.library.tasks.importing.ImportErrorConsumer;
import com.ixrovel.android.library.tasks.importing.ImportSuccessConsumer;
import com.ixrovel.android.explorer.model.ExplorerEntry;

import java.util.Collection;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class BookImporter {

    public final MnoActivity activity;
    private final AddBooksTask.ProgressDialogCallbacks importListener;

    public BookImporter(MnoActivity activity, AddBooksTask.ProgressDialogCallbacks importListener) {
        this.activity = activity;
        this.importListener = importListener;
    }

    /**
     * Add a list of Book to the Library
     *
     * @param files        book's explorerEntries.
     * @param importCovers true to import the pictures.
     */
    public void importBooks(Collection<ExplorerEntry> files, final boolean importCovers, final boolean updateSynchro) {
        // The listener keeps a reference to this importer so it can reach the application's reader
        // store once books have been added.
        ImportListener listener = new ImportListener(this, updateSynchro);

        // The collection size is captured here as the task's total; the same collection is
        // iterated later by ImportCallable.
        AddBooksTask addBooksTask = new AddBooksTask(
                activity.getApplicationInstance().libraryServices.fileManager,
                importListener,
                listener,
                files.size(),
                importCovers,
                updateSynchro);

        MnoActivity activity = this.activity;
        // Scheduled directly on the main thread so the progress UI is shown before, or alongside,
        // the background work that starts below.
        AndroidSchedulers.mainThread().scheduleDirect(new ShowProgressRunnable(addBooksTask, activity));

        // defer postpones creating the ImportCallable's work until subscription, which happens on
        // Schedulers.io(); results are observed on the main thread, and the completion action
        // reattaches the activity to the task.
        Observable.defer(new ImportCallable(addBooksTask, files, activity))
                .compose(RxLifecycleAndroid.bindActivity(activity.lifecycleSubject))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ImportSuccessConsumer(addBooksTask), new ImportErrorConsumer(addBooksTask, activity), () -> addBooksTask.attachActivity(activity));
    }
}
