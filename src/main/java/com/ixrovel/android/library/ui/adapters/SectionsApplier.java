package com.ixrovel.android.library.ui.adapters;

/**
 * Stores the computed section labels on the adapter once they are delivered on the main thread.
 */
final class SectionsApplier implements io.reactivex.c.e {

    private final FilteredListAdapter adapter;

    @Override
    public final void accept(Object o) {
        adapter.sections = (Object[]) o;
    }

    SectionsApplier(FilteredListAdapter adapter) {
        this.adapter = adapter;
    }
}
