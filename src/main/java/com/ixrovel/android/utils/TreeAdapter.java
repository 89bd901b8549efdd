/*
 * Adapts a TreeNode tree to a ListView. Rows are built from the visible nodes the first time the
 * count or a row is asked for. notifyDataSetChanged throws them away, so each change costs one
 * rebuild on the next read. Every row is a Tree.Node. A ToggleClickListener flips the tagged
 * node's expanded flag and triggers that rebuild.
 */
package com.ixrovel.android.utils;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a tree: one row per node shown (the root's children, and the children of
 * expanded nodes, depth first). Rows are built again on {@link #notifyDataSetChanged()}.
 *
 * @param <T> the type of the tree's nodes
 */
public abstract class TreeAdapter<T extends TreeNode<T>> extends BaseAdapter {
    protected final T rootItem;
    protected T selectedItem;
    private final Tree<T> tree = new Tree<>();
    /**
     * Null means out of date; the getters rebuild it on demand.
     */
    private List<Row> rows;

    /** A row: a node at its depth (0 for the root's children). */
    public class Row {
        public final T item;
        public final int depth;
        /** Whether the row starts a section, after {@link #isSectionHeader}. */
        public final boolean sectionHeader;

        protected Row(T item, int depth, boolean sectionHeader) {
            this.item = item;
            this.depth = depth;
            this.sectionHeader = sectionHeader;
        }
    }

    /** Expands or collapses the node held in the clicked view's tag. */
    public class ToggleClickListener implements View.OnClickListener {
        @Override
        @SuppressWarnings("unchecked")
        public void onClick(View view) {
            // The view's tag must be set to the row's node when the view is bound; a view without
            // a tag is ignored.
            T node = (T) view.getTag();
            if (node != null) {
                node.expanded = !node.expanded;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * @param expand true to show the whole tree expanded at first
     */
    protected TreeAdapter(T rootItem, T selectedItem, boolean expand) {
        this.rootItem = rootItem;
        this.selectedItem = selectedItem;
        if (expand) {
            rootItem.expandAll();
        }
    }

    /** Whether the node starts a section of the list, given the node of the next row (or null). */
    protected boolean isSectionHeader(TreeNode item, TreeNode nextItem) {
        // Called once per row during rebuildRows, with null as the next node for the last row.
        return false;
    }

    /** Builds the rows from the tree as it is now. */
    protected final void rebuildRows() {
        List<T> nodes = new ArrayList<>();
        List<Integer> depths = new ArrayList<>();
        rootItem.collectVisible(nodes, depths, 0);
        List<Row> built = new ArrayList<>(nodes.size());
        for (int i = 0; i < nodes.size(); i++) {
            T next = i + 1 < nodes.size() ? nodes.get(i + 1) : null;
            // tree.new Node needs the Tree instance as its enclosing object, and it passes this
            // adapter on so that Row's constructor can be reached through adapter.super.
            built.add(tree.new Node(this, nodes.get(i), depths.get(i), isSectionHeader(nodes.get(i), next)));
        }
        rows = built;
    }

    protected final void ensureRowsBuilt() {
        if (rows == null) {
            rebuildRows();
        }
    }

    protected final List<Row> getRows() {
        ensureRowsBuilt();
        return rows;
    }

    protected final Row getRow(int position) {
        return getRows().get(position);
    }

    @SuppressWarnings("unchecked")
    protected final Tree<T>.Node getNode(int position) {
        // The cast holds because rebuildRows creates every row as a Tree.Node.
        return (Tree<T>.Node) getRow(position);
    }

    public final T getTreeItem(int position) {
        return getRow(position).item;
    }

    public final T getCollection(int position) {
        return getTreeItem(position);
    }

    @Override
    public int getCount() {
        return getRows().size();
    }

    @Override
    public T getItem(int position) {
        return getTreeItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions stand in as ids, so ids change whenever the rows above shift.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Dropping the rows before notifying makes the list's next getCount and getView rebuild
        // from the tree.
        rows = null;
        super.notifyDataSetChanged();
    }
}
