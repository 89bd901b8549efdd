/*
 * Only a holder for the inner Node class: a TreeAdapter row that also keeps its node under the
 * name value. TreeAdapter creates all its rows as these nodes.
 */
package com.ixrovel.android.utils;

/**
 * The rows of a {@link TreeAdapter}, under the name some adapters use for them: a node and its
 * value.
 *
 * @param <T> the type of the tree's nodes
 */
public final class Tree<T extends TreeNode<T>> {

    /** A row of the adapter; {@link #value} is its node. */
    public final class Node extends TreeAdapter<T>.Row {
        public final T value;

        Node(TreeAdapter<T> adapter, T value, int depth, boolean sectionHeader) {
            adapter.super(value, depth, sectionHeader);
            this.value = value;
        }
    }
}
