/*
 * Immutable description of one sort option. The comparator does the ordering, and
 * descendingByDefault tells which direction it starts in when picked.
 */
package com.ixrovel.android.library.model;

import com.hw.cookie.document.sorting.LabeledComparator;

/**
 * A sort the user can pick in a document list: its saved id, its label, its comparator and
 * whether it sorts descending by default (e.g. dates, newest first).
 */
public final class SortOrder<T> {
    /** Saved in the preferences to restore the last sort. */
    public final String id;
    public final int labelResId;
    public final LabeledComparator<T> comparator;
    public final boolean descendingByDefault;

    public SortOrder(String id, int labelResId, LabeledComparator<T> comparator, boolean descendingByDefault) {
        this.id = id;
        this.labelResId = labelResId;
        this.comparator = comparator;
        this.descendingByDefault = descendingByDefault;
    }
}
