package com.multiselect.recycler.selection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Stand-in for the multi-selection helper of a RecyclerView library no registry serves under this
 * name: keeps the selected adapter positions and whether taps select, and keeps the bound holders'
 * activated state in step.
 */
public class MultiSelectionManager {
    private final TreeSet<Integer> selected = new TreeSet<>();
    private final List<WeakReference<SelectableHolder>> holders = new ArrayList<>();
    private boolean selectable;

    public boolean isSelectable() {
        return selectable;
    }

    /** Turns selection mode on or off; the bound holders show it. */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        refreshHolders();
    }

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    public void setSelected(int position, boolean isSelected) {
        if (isSelected) {
            selected.add(position);
        } else {
            selected.remove(position);
        }
        refreshHolders();
    }

    public void setSelected(SelectableHolder holder, boolean isSelected) {
        setSelected(holder.getAdapterPosition(), isSelected);
    }

    /** @return the selected positions, in ascending order */
    public List<Integer> getSelectedPositions() {
        return new ArrayList<>(selected);
    }

    public void clearSelections() {
        selected.clear();
        refreshHolders();
    }

    /**
     * In selection mode, toggles the holder's row.
     *
     * @return true when the tap changed the selection, false when it is a plain click
     */
    public boolean tapSelection(SelectableHolder holder) {
        if (!selectable) {
            return false;
        }
        int position = holder.getAdapterPosition();
        setSelected(position, !isSelected(position));
        return true;
    }

    void bindHolder(SelectableHolder holder) {
        holders.add(new WeakReference<>(holder));
    }

    /** Brings a rebound holder's activated state up to date. */
    void refresh(SelectableHolder holder) {
        holder.setActivated(selectable && isSelected(holder.getAdapterPosition()));
    }

    private void refreshHolders() {
        for (Iterator<WeakReference<SelectableHolder>> it = holders.iterator(); it.hasNext(); ) {
            SelectableHolder holder = it.next().get();
            if (holder == null) {
                it.remove();
            } else {
                refresh(holder);
            }
        }
    }
}
