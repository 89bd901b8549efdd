/*
 * An explorer over this device's storage, starting from StorageUtils.getDefaultFolder, using the
 * Files filter with selection on; the context menu's add item imports the selected entries. A
 * tapped file is routed by the type Mimetypes reads from its name: licence files go through
 * FileFulfillmentTask, anything else is imported alone.
 */
package com.ixrovel.android.explorer;

import com.ixrovel.android.explorer.model.ExplorerDocumentEntry;
import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.utils.StorageUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.bookari.Mimetypes;

import java.util.Collections;

/**
 * The explorer of this device's files: a tapped book file is imported (an ACSM or LCPL licence is
 * fulfilled first), selected files are imported together.
 */
public final class FileExplorerFragment extends AbsExplorerFragment {

    @Override
    protected void configureExplorer() {
        super.configureExplorer();
        adapter.setFilter(FileExplorerAdapter.Filetype.Files);
        adapter.selectionEnabled = true;
    }

    @Override
    protected ExplorerEntry createModel() {
        return new ExplorerDocumentEntry(StorageUtils.getDefaultFolder());
    }

    @Override
    protected boolean isSelectable() {
        return true;
    }

    @Override
    protected int getContextMenuRes() {
        return R.menu.menu_folder_selector_context;
    }

    @Override
    protected boolean onMenuAction(int id) {
        if (id == R.id.add_btn) {
            importEntries(adapter.getSelectedItems());
            return true;
        }
        return false;
    }

    @Override
    public void onOpenFile(ExplorerEntry file) {
        Mimetypes type = Mimetypes.fromFilename(file.getName());
        if (type == Mimetypes.ACSM || type == Mimetypes.LCPL) {
            // Requires the entry to be an ExplorerDocumentEntry; the task is executed with the
            // activity.
            new FileFulfillmentTask(activity.getApplicationInstance(), (ExplorerDocumentEntry) file).execute(activity);
        } else {
            // Other files, including ones of unknown type, take the same import path as a
            // selection of one.
            importEntries(Collections.singletonList(file));
        }
    }
}
