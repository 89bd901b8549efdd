/*
 * Moves the contents of each book's neighbouring ".metadata" folder into the one folder under the
 * app path, and reports progress through an RxJava emitter. MetadataMoveSource runs move and
 * MetadataMoveStartTask fills progressDialog. MetadataMoveProgressConsumer updates the dialog, and
 * onMoveCompleted, which MetadataMoveErrorConsumer also reaches, closes it and runs onMoved.
 * progressDialog is the state these classes share.
 */
package com.ixrovel.android.library.services;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.callbacks.LibraryComponent;
import com.ixrovel.android.utils.DialogUtils;

import io.reactivex.ObservableEmitter;
import logging.core.Logger;

import java.io.File;
import java.util.List;

/**
 * Moves the metadata folders of an old library (a ".metadata" folder beside the books) into the
 * app's metadata folder, once, after the database was migrated from such a version.
 */
public final class MetadataFolderMover {
    private final LibraryComponent library;
    private final Runnable onMoved;
    /** The progress dialog, shown by {@link MetadataMoveStartTask}. */
    MaterialDialog progressDialog;

    public MetadataFolderMover(LibraryComponent library, Runnable onMoved) {
        this.library = library;
        this.onMoved = onMoved;
    }

    /** Moves the folders, reporting how many books were handled. */
    void move(ObservableEmitter<Integer> emitter) {
        BookariApplication app = BookariApplication.getInstance();
        File target = new File(app.appPath, ".metadata");
        List<BookInfos> books = app.getReaderStore().getAllBookInfos();
        for (int i = 0; i < books.size(); i++) {
            File bookFile = books.get(i).getFile();
            // A book without a file is skipped. listFiles returns null for a missing folder or a
            // non-directory, so those are skipped too, and the target is never emptied into
            // itself.
            File old = bookFile == null ? null : new File(bookFile.getParentFile(), ".metadata");
            File[] files = old == null ? null : old.listFiles();
            if (files != null && !old.equals(target)) {
                for (File file : files) {
                    if (!file.renameTo(new File(target, file.getName()))) {
                        Logger.warn("Could not move " + file);
                    }
                }
                // A failed rename is only logged; File.delete removes the folder only when it is
                // empty, so any leftovers keep it.
                old.delete();
            }
            // Skipped books count as handled: with 3 books the emitter gets 33, 66, 100, and an
            // empty library emits nothing before completing.
            emitter.onNext((i + 1) * 100 / books.size());
        }
        emitter.onComplete();
    }

    /** Ends the move: the dialog goes and the library is shown again. */
    public void onMoveCompleted(MnoActivity activity) {
        DialogUtils.dismiss(activity, progressDialog);
        progressDialog = null;
        onMoved.run();
    }
}
