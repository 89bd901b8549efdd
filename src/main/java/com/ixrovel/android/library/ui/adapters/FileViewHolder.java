/*
 * Holds one row of the import list: FileViewHolder_ViewBinding fills in the name and folder views,
 * and the adapter stores the shown entry in file.
 */
package com.ixrovel.android.library.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hw.cookie.common.functions.FormatSupplier;
import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.library.model.SelectableItem;
import com.multiselect.recycler.selection.MultiSelectionManager;

/**
 * A file found by a folder scan, in the import selection list: its name and its folder.
 */
public class FileViewHolder extends ViewHolder {
    /** The entry shown, set on each bind. */
    public SelectableItem<ExplorerEntry> file;
    public TextView filenameView;
    public TextView folderView;

    @SuppressWarnings("unchecked")
    public FileViewHolder(ItemListAdapter<?, ?> adapter, FormatSupplier<?> handlerFactory, View itemView, MultiSelectionManager selection) {
        // The raw cast hands the generic adapter to the base holder, hence the unchecked warning;
        // the host screen is passed as null.
        super((RecyclerView.Adapter) adapter, null, itemView, selection);
    }
}
