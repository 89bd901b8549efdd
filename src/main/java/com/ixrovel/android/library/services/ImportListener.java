/*
 * Callback for when an import finishes adding books. When the import was asked to update synchro,
 * it stamps each new book with the current global synchro revision and saves it through the
 * application's reader store.
 */
package com.ixrovel.android.library.services;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.synchro.model.SynchroConstants;
import com.ixrovel.android.library.importing.AddBooksTask;

import java.util.Collection;

final class ImportListener implements AddBooksTask.BooksAddedCallback {

    private final BookImporter importer;
    private final boolean updateSynchro;

    ImportListener(BookImporter importer, boolean updateSynchro) {
        this.importer = importer;
        this.updateSynchro = updateSynchro;
    }

    @Override
	public final void onBooksAdded(Collection<BookInfos> books) {
        BookImporter bookImporter = this.importer;
        // When updateSynchro is set, every added book gets the current synchro marker and all of
        // them are stored. Otherwise nothing changes.
        if (updateSynchro) {
            for (BookInfos book : books) {
                // All books are stamped first and saved in a second pass, so each saved book
                // carries the same revision value.
                book.synchroInfo.revision = SynchroConstants.getInstance().revision;
            }
            for (BookInfos book : books) {
                bookImporter.activity.getApplicationInstance().getReaderStore().update(book);
            }
        }
    }
}
