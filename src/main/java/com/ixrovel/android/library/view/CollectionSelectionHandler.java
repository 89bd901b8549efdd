/*
 * Keeps a list adapter's row selection in step with a multi-selection manager, the items' own
 * selected flags, a select-all checkbox, an optional action button and a container view. Selection
 * state lives in the manager taken from the adapter at construction. Counts and selected items are
 * read back from its selected positions, so the manager and the items must be updated together, as
 * selectItem and clearSelection do. Each change ends in updateActionButton, and bulk changes end
 * in notifyDataSetChanged so the rows redraw.
 */
package com.ixrovel.android.library.view;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.ixrovel.android.library.model.SelectableItem;
import com.ixrovel.android.library.ui.adapters.ItemListAdapter;
import com.ixrovel.android.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;

public final class CollectionSelectionHandler<T extends SelectableItem> implements SelectionHandler {

    private final ItemListAdapter<T, ?> adapter;
    private final boolean multiSelect;
    private final CheckBox selectAllBox;
    private final View container;

    private com.multiselect.recycler.selection.MultiSelectionManager selection;
    private Button actionButton;

    @Override
    public final void selectItem(Object item) {
        // The cast makes the call resolve to the private typed overload instead of recursing into
        // this one.
        selectItem((T) item);
    }

    CollectionSelectionHandler(boolean multiSelect, ItemListAdapter<T, ?> adapter, CheckBox selectAllBox, Button actionButton, View container) {
        this.selection = adapter.getSelector();
        this.multiSelect = multiSelect;
        this.adapter = adapter;
        this.selectAllBox = selectAllBox;
        this.actionButton = actionButton;
        this.container = container;
    }

    @Override
    public final void selectAll() {
        // Selectable mode is switched on first. Each item is then marked through the same path as
        // a single tap, so the checkbox and button are updated once per item.
        selection.setSelectable(true);
        for (T item : adapter.getItems()) {
            selectItem(item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void clearSelection() {
        for (T item : adapter.getItems()) {
            int position = adapter.indexOf(item);
            // the id is only unboxed, so a missing id fails here
            item.getId().longValue();
            this.selection.setSelected(position, false);
            item.setSelected(false);
            updateActionButton();
            // Nothing stays selected, so the select-all box is unchecked without testing the
            // count.
            selectAllBox.setChecked(false);
        }
        adapter.notifyDataSetChanged();
    }

    private void selectItem(T item) {
        int position = adapter.indexOf(item);
        // the id is only unboxed, so a missing id fails here
        item.getId().longValue();
        this.selection.setSelected(position, true);
        item.setSelected(true);
        updateActionButton();
        // Select-all is checked only when every adapter row is selected. For example, 5 rows with
        // 5 selected positions checks it, while 4 of 5 leaves it unchecked.
        ViewUtils.setChecked(selectAllBox, adapter.getItemCount() == getSelectedCount());
        ViewUtils.setVisible(selectAllBox);
    }

    @Override
    public final Collection<T> getSelectedItems() {
        Collection<T> collection = new ArrayList<T>();
        // Selected positions are mapped back to adapter items, so the result follows the manager's
        // order and the adapter's current contents at those positions.
        for (Integer integer : this.selection.getSelectedPositions()) {
            collection.add(this.adapter.getItem(integer));
        }
        return collection;
    }

    @Override
    public final int getSelectedCount() {
        return this.selection.getSelectedPositions().size();
    }

    private void updateActionButton() {
        if (actionButton != null) {
            // In multi-select mode the button stays enabled even with nothing selected; otherwise
            // it needs at least one selected position.
            actionButton.setEnabled(multiSelect || !selection.getSelectedPositions().isEmpty());
        }
        // The container is shown only while something is selected.
        ViewUtils.setShown(container, !selection.getSelectedPositions().isEmpty());
    }

    @Override
    public final void refresh() {
        updateActionButton();
        ViewUtils.setChecked(selectAllBox, adapter.getItemCount() == selection.getSelectedPositions().size());
        // Unlike selectItem, refresh hides the select-all box when the selection is empty.
        ViewUtils.setShown(selectAllBox, selection.getSelectedPositions().size() != 0);
        adapter.notifyDataSetChanged();
    }
}
