/*
 * Adds a key, an enabled flag and a cached depth-first list of all descendants to tree nodes.
 * collect fills that list by going into every child, whether it is expanded or not. The list is
 * only current right after flatten, and adding children afterwards doesn't update it.
 */
package com.ixrovel.android.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree item with a stable key, shown in a flat list once {@link #flatten()} has run.
 *
 * @param <T> the type of the items
 */
public abstract class KeyedItem<T extends KeyedItem<T>> extends TreeNode<T> {
    public boolean enabled;
    /** This item's descendants, depth first, as of the last {@link #flatten()}. */
    public final List<T> flatList = new ArrayList<>();

    /** The key that tells this item apart from the others of the tree. */
    public abstract Long getKey();

    public void addChild(T child) {
        children.add(child);
    }

    public void add(T child) {
        addChild(child);
    }

    /** Lists every descendant, depth first, in {@link #flatList}. */
    public void flatten() {
        flatList.clear();
        // Clearing first stops repeated calls from appending duplicates.
        collect(this, flatList);
    }

    private static <T extends KeyedItem<T>> void collect(KeyedItem<T> item, List<T> out) {
        for (T child : item.children) {
            out.add(child);
            collect(child, out);
        }
    }
}
