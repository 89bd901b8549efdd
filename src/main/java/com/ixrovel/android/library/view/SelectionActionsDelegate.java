/*
 * Adapts selection actions to a multi-selection manager and a selection handler. Both are fetched
 * from suppliers on each call, so the current instances are used.
 */
package com.ixrovel.android.library.view;

import com.hw.cookie.common.functions.FormatSupplier;
import com.ixrovel.android.library.activities.LibraryActivity2;

public class SelectionActionsDelegate<T> implements LibraryActivity2 {

    private final FormatSupplier<com.multiselect.recycler.selection.MultiSelectionManager> collectionProvider;
    private final FormatSupplier<SelectionHandler<T>> handlerProvider;

    public SelectionActionsDelegate(FormatSupplier<com.multiselect.recycler.selection.MultiSelectionManager> collectionProvider, FormatSupplier<SelectionHandler<T>> handlerProvider) {
        this.collectionProvider = collectionProvider;
        this.handlerProvider = handlerProvider;
    }

    @Override
    public final void selectAll() {
        com.multiselect.recycler.selection.MultiSelectionManager itemsCollection = collectionProvider.get();
        // This only turns on selectable mode; it marks no positions.
        itemsCollection.setSelectable(true);
    }

    @Override
    public final boolean clearSelection() {
        com.multiselect.recycler.selection.MultiSelectionManager collection = collectionProvider.get();
        // Returns whether anything was selected. When nothing is, the manager is left as it is and
        // no refresh happens.
        boolean deletion = !collection.getSelectedPositions().isEmpty();
        if (deletion) {
            // Positions are cleared and selectable mode is left before the refresh, so the handler
            // reads the empty selection.
            collection.clearSelections();
            collection.setSelectable(false);
            refresh();
        }
        return deletion;
    }

    public void refresh() {
        // A null handler supplier makes refresh do nothing.
        if (handlerProvider != null) {
            handlerProvider.get().refresh();
        }
    }

    @Override
    public final void onSelectionCountChanged(int selectionCount) {
        this.refresh();
    }
}
