/*
 * Supplies the import of explorer entries as a cold Observable of import progress. Nothing runs
 * until it is subscribed. On subscribe, an AddBooksWorker runs inside one transaction of the
 * library database and pushes progress through the emitter, and the stream completes once the
 * transaction returns.
 */
package com.ixrovel.android.library.tasks.importing;

import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.importing.AddBooksTask;
import com.ixrovel.android.library.importing.AddBooksWorker;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * The import of the chosen entries, in one transaction of the library's database, as a stream of
 * {@link AddBooksTask.ImportProgress}.
 */
public final class ImportCallable implements Callable<ObservableSource<AddBooksTask.ImportProgress>> {
    private final AddBooksTask task;
    private final Collection<ExplorerEntry> entries;
    private final MnoActivity activity;

    public ImportCallable(AddBooksTask task, Collection<ExplorerEntry> entries, MnoActivity activity) {
        this.task = task;
        this.entries = entries;
        this.activity = activity;
    }

    @Override
    public ObservableSource<AddBooksTask.ImportProgress> call() {
        // Observable.create runs the body on each subscribe, so each subscription starts its own
        // import.
        return Observable.create(emitter -> {
            // The entries are copied into a new list, so later changes to the caller's collection
            // do not reach the worker.
            activity.getApplicationInstance().libraryServices.getDatabaseHelper()
                    .runInTransaction(new AddBooksWorker(task, new ArrayList<>(entries), emitter, activity));
            // Completion comes only after runInTransaction returns. If the transaction throws,
            // RxJava sends the throwable to onError instead and this line is not reached.
            emitter.onComplete();
        });
    }
}
