/*
 * Adds ItemHolder, a Row subclass with a public constructor, for subclasses that build their own
 * holders; the rows this adapter lists are still Tree.Node ones.
 */
package com.ixrovel.android.utils;

/**
 * A tree adapter whose rows are known as item holders.
 *
 * @param <T> the type of the tree's nodes
 */
public abstract class TreeListAdapter<T extends TreeNode<T>> extends TreeAdapter<T> {

    /** A row of the list. */
    public class ItemHolder extends Row {
        public ItemHolder(T item, int depth, boolean sectionHeader) {
            super(item, depth, sectionHeader);
        }
    }

    protected TreeListAdapter(T rootItem, T selectedItem, boolean expand) {
        super(rootItem, selectedItem, expand);
    }
}
