/*
 * Builds and shows the add-books balloon, anchored on a view, each time show is called. Every
 * entry is made by item, which closes the balloon before running the entry's action. The scan
 * entry starts a new import presenter wired to the importer and listener given to the constructor,
 * and the other entries hand off to the activity.
 */
package com.ixrovel.android.library.loader;

import android.support.v7.content.res.AppCompatResources;
import android.view.View;

import app.popup.BalloonPopupMenu;
import app.popup.BrushStyle;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.importing.FileImportPresenter;
import com.ixrovel.android.library.importing.ImportListener;
import com.ixrovel.android.library.services.BookImportService;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.config.defaults.AppDefaults;

/**
 * The library's "add books" choices, offered in a balloon from the add button: scan the device's
 * folders for books, browse the files, or browse Dropbox (when the edition has a Dropbox key).
 */
public final class LibraryLoader {
    private final MnoActivity activity;
    private final ImportListener listener;
    private final BookImportService importer;

    /**
     * @param listener told when an import ends
     * @param tracker not used
     */
    public LibraryLoader(MnoActivity activity, ImportListener listener, BookImportService importer, Object tracker) {
        this.activity = activity;
        this.listener = listener;
        this.importer = importer;
    }

    public void show(View anchor) {
        BalloonPopupMenu menu = new BalloonPopupMenu(anchor);
        // A new presenter is made on each pick of the scan entry, so no scan state carries over
        // between picks.
        menu.addItems(item(menu, R.string.scanning_peripherals_for_books, () -> new FileImportPresenter(activity, importer, listener).scanFolders()),
                item(menu, R.string.explorer, activity::gotoExplorer));
        // Dropbox is offered only with the edition's Dropbox key: without it linking can't start.
        if (AppDefaults.dropboxAppKey != null) {
            menu.addItem(item(menu, R.string.dropbox, activity::gotoDropboxExplorerIfPossible));
        }
        menu.show();
    }

    /** An entry that closes the balloon, then runs the action. */
    private BrushStyle item(BalloonPopupMenu menu, int titleId, Runnable action) {
        // All entries share the folder icon. Dismissing first means the balloon is already closed
        // when the action opens another screen or dialog.
        return new BrushStyle(activity.getString(titleId), AppCompatResources.getDrawable(activity, R.drawable.ic_list_folder), false, view -> {
            menu.dismiss();
            action.run();
        });
    }
}
