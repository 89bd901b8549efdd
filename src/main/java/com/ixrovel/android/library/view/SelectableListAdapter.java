/*
 * Base adapter for lists of selectable items. Each item keeps its own selected flag, and the base
 * class also holds a multi-selection manager created in the constructor. addToSelection sets both.
 * getSelectedItems reads only the items' flags, in list order. The refresh methods redraw rows by
 * position. Subclasses build the rows with inflater and layoutResId.
 */
package com.ixrovel.android.library.view;

import android.view.LayoutInflater;

import com.hw.cookie.common.functions.FormatSupplier;
import com.ixrovel.android.library.activities.LibraryActivity2;
import com.ixrovel.android.library.model.SelectableItem;
import com.ixrovel.android.library.ui.adapters.ItemListAdapter;
import com.ixrovel.android.library.ui.adapters.ViewHolder;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.multiselect.recycler.selection.MultiSelectionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of a selection panel (users to share with, files to import): rows of one layout whose
 * taps select them when selection is on.
 *
 * @param <T> the entries of the list
 */
public abstract class SelectableListAdapter<T extends SelectableItem> extends ItemListAdapter<T, ViewHolder> {
    /** Gives the panel's selection handler (which reads the selected rows). */
    protected FormatSupplier<SelectionHandler<T>> viewFactory;
    /**
     * Null when the adapter is built with the shorter constructor.
     */
    protected final LibraryActivity2 host;
    protected final LayoutInflater inflater;
    protected final int layoutResId;

    protected SelectableListAdapter(FormatSupplier<SelectionHandler<T>> viewFactory, ActivityWrapper host, int layoutResId, List<T> items) {
        this(viewFactory, null, host, layoutResId, items);
    }

    protected SelectableListAdapter(FormatSupplier<SelectionHandler<T>> viewFactory, LibraryActivity2 selectionHost, ActivityWrapper host,
                                    int layoutResId, List<T> items) {
        // Each adapter gets its own MultiSelectionManager, which the base class exposes as
        // selectionHandler.
        super(items, new MultiSelectionManager());
        this.viewFactory = viewFactory;
        this.host = selectionHost;
        // The inflater comes from the ActivityWrapper's context, not from selectionHost.
        this.inflater = LayoutInflater.from(host.getContext());
        this.layoutResId = layoutResId;
    }

    /** Counts the item among the selected ones. */
    public final void addToSelection(T item) {
        // The item's flag is set even when the item is not in the list. The manager is updated
        // only for a listed item (index not -1) and only when the base class holds one.
        item.setSelected(true);
        int position = indexOf(item);
        if (position >= 0 && selectionHandler != null) {
            selectionHandler.setSelected(position, true);
        }
    }

    /** @return the items selected */
    public final List<T> getSelectedItems() {
        // Returns a new list on each call, so callers may change it. It follows the items' flags,
        // which match the manager only when both were updated together.
        List<T> selected = new ArrayList<>();
        for (T item : getItems()) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }

    /** Redraws every row. */
    public final void refreshAll() {
        notifyDataSetChanged();
    }

    /** Redraws the item's row. */
    protected final void refreshItem(T item) {
        // An item that is not in the list (index -1) is ignored instead of being passed to
        // notifyItemChanged.
        int position = indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }
}
