/*
 * Wraps an item with a selected flag, false at first, and a process-wide id taken from a shared
 * counter.
 */
package com.ixrovel.android.library.model;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An item of a selection list (users to share with, files to import...) with its checked state.
 */
public class SelectableItem<T> {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    public final T item;
    /**
     * The atomic counter gives each new entry the next number from 1 up, even when entries are
     * made on several threads.
     */
    private final Long id = NEXT_ID.getAndIncrement();
    private boolean selected;

    public SelectableItem(T item) {
        this.item = item;
    }

    /** @return an id unique to this entry, stable while it lives */
    public Long getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** @return a comparator of entries that compares their items */
    public static <T> Comparator<SelectableItem<T>> byItem(Comparator<? super T> comparator) {
        // Delegates to the given comparator on the wrapped items; the selection state and the id
        // play no part.
        return (a, b) -> comparator.compare(a.item, b.item);
    }
}
