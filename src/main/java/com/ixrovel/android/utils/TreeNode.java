/*
 * Base for tree nodes: the children list and the expanded flag decide, through collectVisible,
 * which nodes the tree adapters list.
 */
package com.ixrovel.android.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree shown in a list: its children, and whether they are shown.
 *
 * @param <N> the type of the tree's nodes
 */
public abstract class TreeNode<N extends TreeNode<N>> {
    public final List<N> children = new ArrayList<>();
    /** True when the children are shown under the node. */
    public boolean expanded;

    /** Expands this node and every node under it. */
    public void expandAll() {
        expanded = true;
        for (N child : children) {
            child.expandAll();
        }
    }

    /**
     * Adds the children shown under this node (those of expanded nodes, depth first) to the list,
     * with their depth (the node's children have the given depth).
     */
    final void collectVisible(List<N> nodes, List<Integer> depths, int depth) {
        // Children are listed even when this node is collapsed; the flag only decides whether to
        // go down into each child. For example, a root with child A (expanded, holding A1) and
        // child B gives A at 0, A1 at 1 and B at 0.
        for (N child : children) {
            nodes.add(child);
            depths.add(depth);
            if (child.expanded) {
                child.collectVisible(nodes, depths, depth + 1);
            }
        }
    }
}
