/*
 * Adapts a TreeNode tree to a RecyclerView by flattening the visible nodes into a list, which
 * refreshItems rebuilds after each change to the tree. Full expansion happens once, in the
 * constructor, before the first gather. Any later change to a node's expanded flag only shows
 * after refreshItems is called.
 */
package com.ixrovel.android.utils;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A recycler view adapter over a tree: one item per node shown (the root's children, and the
 * children of expanded nodes, depth first). Items are gathered again on
 * {@link #refreshItems()}.
 *
 * @param <T> the type of the tree's nodes
 */
public abstract class RecyclerTreeAdapter<T extends TreeNode<T>> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final T rootItem;
    protected T selectedItem;
    private final List<T> items = new ArrayList<>();

    /**
     * @param expand true to show the whole tree expanded
     */
    protected RecyclerTreeAdapter(T rootItem, T selectedItem, boolean expand) {
        this.rootItem = rootItem;
        this.selectedItem = selectedItem;
        if (expand) {
            rootItem.expandAll();
        }
        refreshItems();
    }

    /** Gathers the items from the tree as it is now and redraws the list. */
    public final void refreshItems() {
        items.clear();
        // collectVisible needs a depth list, but this adapter keeps no depths, so a throwaway list
        // is passed.
        rootItem.collectVisible(items, new ArrayList<>(), 0);
        notifyDataSetChanged();
    }

    public final T getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
