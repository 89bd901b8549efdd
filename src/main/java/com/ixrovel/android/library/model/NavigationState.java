/*
 * Mutable, unsynchronized holder that the reader updates as it steps. hasPrevious reads only the
 * position, so it ignores enabled and the items.
 */
package com.ixrovel.android.library.model;

import java.util.List;

/**
 * Where the reader stands in a list it steps through (e.g. search results): the items, the
 * position reached, and whether stepping is on; the reader shows its previous and next buttons
 * from it.
 */
public final class NavigationState<T> {
    public boolean enabled;
    /** The position reached (0: none passed yet). */
    public int position;
    public List<T> items;

    /** @return whether there is an item before the position */
    public boolean hasPrevious() {
        return position > 0;
    }
}
