/*
 * Handles the answer of the cover-import dialog. When the user asks to remember the choice, it
 * stores ALWAYS or NEVER under the saveCovers preference. It then starts the import with the
 * chosen cover setting, passing the stored force flag as importBooks' updateSynchro argument.
 */
package com.ixrovel.android.library.services;

import com.ixrovel.utils.ImportCoverScheduleStrategy;
import com.ixrovel.android.utils.DialogBuilder;

import java.util.Collection;

public final class CoverPrefsClickListener implements DialogBuilder.ListDialogCallbacks {
    private final BookImporter importer;
    /**
     * Raw Collection, passed unchanged to importBooks, which expects explorer entries.
     */
    private final Collection books;
    private final boolean forceImport;

    public CoverPrefsClickListener(BookImporter importer, Collection books, boolean forceImport) {
        this.importer = importer;
        this.books = books;
        this.forceImport = forceImport;
    }

    @Override
	public final void onClick(boolean importCovers, boolean rememberChoice) {
        BookImporter bookImporter = this.importer;
        Collection collection = this.books;
        boolean force = this.forceImport;
        if (rememberChoice) {
            ImportCoverScheduleStrategy strategy;
            if (importCovers) {
                strategy = ImportCoverScheduleStrategy.ALWAYS;
            } else {
                strategy = ImportCoverScheduleStrategy.NEVER;
            }
            // The enum name is what gets saved, so the stored value is "ALWAYS" or "NEVER"; apply
            // writes it asynchronously.
            bookImporter.activity.getSharedPreferences().edit().putString("saveCovers", strategy.name()).apply();
        }
        // The import runs whether or not the choice was remembered.
        bookImporter.importBooks(collection, importCovers, force);
    }
}
