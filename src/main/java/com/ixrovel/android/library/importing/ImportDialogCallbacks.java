/*
 * Links the import selection dialog to the import pipeline. As the panel callback it turns the
 * confirmed selection into a BookImporter run, and closing the panel ends the import with false.
 * As the AddBooksTask progress callbacks it forwards completion and sync requests to the
 * ImportListener.
 */
package com.ixrovel.android.library.importing;

import android.content.Context;

import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.model.SelectableItem;
import com.ixrovel.android.library.services.BookImporter;
import com.ixrovel.android.library.services.CoverPrefsClickListener;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.library.view.ListPanel;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.utils.ImportCoverScheduleStrategy;

import java.util.ArrayList;
import java.util.Collection;

public final class ImportDialogCallbacks implements AddBooksTask.ProgressDialogCallbacks, ListPanel.PanelCallback<SelectableItem<ExplorerEntry>> {

    private final ImportListener listener;

    private final MnoActivity activity;

    public ImportDialogCallbacks(ImportListener listener, MnoActivity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public final void onSelectionChanged(Collection<SelectableItem<ExplorerEntry>> collection, boolean force_import) {
        final BookImporter importer = new BookImporter(activity, this);
        Collection<ExplorerEntry> toImport = new ArrayList<ExplorerEntry>();
        for (SelectableItem<ExplorerEntry> selectedItem : collection) {
            toImport.add(selectedItem.item);
        }
        collection.clear();
        final ImportCoverScheduleStrategy strategy = importer.activity.getCoverScheduleStrategy();
        if (toImport.size() > 0) {
            if (strategy == ImportCoverScheduleStrategy.ON_DEMAND) {
                CoverPrefsClickListener callback = new CoverPrefsClickListener(importer, toImport, force_import);
                ActivityWrapper wrapper = importer.activity;
                Context context = wrapper.getContext();
                DialogBuilder.showConfirmDialog(wrapper, context.getString(R.string.import_book_finished_title), context.getString(R.string.import_generate_covers),
                        context.getString(R.string.remember_decision), false, R.string.yes, R.string.no, callback);
            } else {
                importer.importBooks(toImport, strategy == ImportCoverScheduleStrategy.ALWAYS, force_import);
            }
        }
    }

    @Override
    public final void onClose() {
        listener.onImportFinished(false);
    }

    @Override
    public final void showDialog() {
        // Reached from AddBooksTask.updateDialog once at least one entry was processed.
        listener.onImportFinished(true);
    }

    @Override
    public final void hideDialog() {
        // Called only when the task was built with hideOnCancel, right after showDialog.
        listener.notifyDoSync();
    }
}
