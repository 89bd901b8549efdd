/*
 * Base class for panel lists. It passes the items and the selection manager to ItemListAdapter and
 * keeps the host activity and the row layout id for its subclasses.
 */
package com.ixrovel.android.library.view;

import com.ixrovel.android.library.activities.LibraryActivity2;
import com.ixrovel.android.library.ui.adapters.ItemClickListener;
import com.ixrovel.android.library.ui.adapters.ItemListAdapter;
import com.ixrovel.android.library.ui.adapters.ViewHolder;
import com.multiselect.recycler.selection.MultiSelectionManager;

import java.util.List;

/**
 * A list of items in a panel (e.g. the reader's search results): rows of one layout, a host told
 * of the selection, and a listener told of the row tapped.
 */
public abstract class BaseListAdapter<T> extends ItemListAdapter<T, ViewHolder> {
    protected final LibraryActivity2 itemHandler;
    /**
     * Resource id of the row layout, kept for subclasses.
     */
    protected final int layoutId;
    /** Told of the position of a tapped row; may be null. */
    public ItemClickListener itemClickListener;

    /**
     * The selection manager goes to the superclass together with the items; this class does not
     * read it itself.
     */
    protected BaseListAdapter(MultiSelectionManager selector, LibraryActivity2 itemHandler, int layoutId, List<T> items) {
        super(items, selector);
        this.itemHandler = itemHandler;
        this.layoutId = layoutId;
    }
}
