/*
 * Base adapter whose positions all come from getItems(): getItemCount, getItem and positionOf read
 * through it. A subclass that returns a filtered list from getItems therefore keeps counts and
 * positions consistent, while addItem and removeItem change sourceItems directly. Every change is
 * announced with notifyDataSetChanged, and onBindViewHolder hands each row to bindItem.
 */
package com.ixrovel.android.library.ui.adapters;

import android.support.v7.widget.RecyclerView;

import com.multiselect.recycler.selection.MultiSelectionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's RecyclerView lists: holds the items and the selection manager of the rows
 * (null when the list offers no selection). Rows are bound through {@link #bindItem}.
 */
public abstract class ItemListAdapter<T, VH extends ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** All the items of the list (subclasses may show a filtered part of them). */
    protected List<T> sourceItems;
    /** The selected rows (null when the list offers no selection). */
    protected final MultiSelectionManager selectionHandler;

    protected ItemListAdapter(List<T> items, MultiSelectionManager selector) {
        // A null list becomes an empty one, so getItems never returns null. A given list is kept,
        // not copied, so later changes the caller makes to it appear after the next notification.
        this.sourceItems = items != null ? items : new ArrayList<T>();
        this.selectionHandler = selector;
    }

    public MultiSelectionManager getSelector() {
        return selectionHandler;
    }

    public List<T> getItems() {
        return sourceItems;
    }

    public void setItems(List<T> items) {
        this.sourceItems = items != null ? items : new ArrayList<T>();
        notifyDataSetChanged();
    }

    /** @return the item shown at the position, or null out of range */
    public T getItem(int position) {
        List<T> items = getItems();
        // For a list of 3 items, positions 0 to 2 return an item, while 3 or -1 return null
        // instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** @return the position of the item, or -1 */
    public int indexOf(T item) {
        return positionOf(item);
    }

    public int positionOf(Object item) {
        return getItems().indexOf(item);
    }

    public void addItem(T item) {
        // The item is appended, then sortItems may reorder the whole list, which is why the entire
        // set is reported as changed rather than one insertion.
        sourceItems.add(item);
        sortItems(sourceItems);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        // Only the first item equal to the argument is removed. An absent item changes nothing,
        // but the list is still redrawn.
        sourceItems.remove(item);
        notifyDataSetChanged();
    }

    /** Orders the items after an addition; by default they keep their order. */
    protected void sortItems(List<T> items) {
    }

    /** @return whether the row at the position can be selected */
    public boolean isItemSelectable(int position) {
        return true;
    }

    /** @return the number of rows that can be selected (for "select all") */
    public int getSelectableCount() {
        return getItemCount();
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder this adapter creates must extend this package's ViewHolder, or the cast
        // throws ClassCastException.
        bindItem((ViewHolder) holder, position);
    }

    /**
     * Binds the row at the position; this base shows the row's selected state.
     */
    public void bindItem(ViewHolder holder, int position) {
        holder.onRebind();
    }
}
