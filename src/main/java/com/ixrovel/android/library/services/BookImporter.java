package com.ixrovel.android.library.services;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.importing.AddBooksTask;
import com.ixrovel.android.library.importing.ShowProgressRunnable;
import com.ixrovel.android.library.tasks.importing.ImportCallable;
import com.ixrovel.android.library.tasks.importing.ImportErrorConsumer;
import com.ixrovel.android.library.tasks.importing.ImportSuccessConsumer;
import com.ixrovel.android.explorer.model.ExplorerEntry;

import java.util.Collection;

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
        ImportListener listener = new ImportListener(this, updateSynchro);

        AddBooksTask addBooksTask = new AddBooksTask(
                activity.getApplicationInstance().synchroHelper,
                importListener,
                listener,
                files.size(),
                importCovers,
                updateSynchro);

        MnoActivity activity = this.activity;
        // The progress dialog is posted to the main thread ahead of the background import.
        io.reactivex.a.b.a_2.a().a(new ShowProgressRunnable(addBooksTask, activity));

        io.reactivex.i.a(new ImportCallable(addBooksTask, files, activity))
                .a(com.trello.rxlifecycle2.android.a_2.a(activity.D))
                .b(io.reactivex.f.a_2.b())
                .a(io.reactivex.a.b.a_2.a())
                .a(new ImportSuccessConsumer(addBooksTask), new ImportErrorConsumer(addBooksTask, activity), () -> addBooksTask.attachActivity(activity));
    }
}
