/*
 * Holds one explorer row's views and its entry; the fields are package-private and set outside
 * this class, which only reads file. Taps and the selectable test are both answered by the adapter
 * for that entry.
 */
package com.ixrovel.android.explorer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.library.activities.SelectionChangeListener;
import com.ixrovel.android.library.ui.adapters.ViewHolder;
import com.multiselect.recycler.selection.MultiSelectionManager;

/**
 * A row of an explorer: a tap opens the folder or file, a long press selects it when it may be
 * selected.
 */
public final class FileExplorerViewHolder extends ViewHolder {
    private final FileExplorerAdapter explorerAdapter;
    ImageView icon;
    TextView filename;
    TextView infos;
    ExplorerEntry file;
    int position;

    FileExplorerViewHolder(FileExplorerAdapter adapter, SelectionChangeListener listener, View view, MultiSelectionManager selectionModel) {
        // The base ViewHolder gets the adapter as a raw RecyclerView.Adapter, while the typed
        // reference is kept for openItem and isSelectable.
        super((RecyclerView.Adapter) adapter, listener, view, selectionModel);
        this.explorerAdapter = adapter;
    }

    @Override
    public void viewClicked(View clickedView) {
        explorerAdapter.openItem(file);
    }

    @Override
    public boolean isItemSelectable() {
        // A row with no entry bound is never selectable.
        return file != null && explorerAdapter.isSelectable(file);
    }
}
