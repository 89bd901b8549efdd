package com.ixrovel.android.library.ui.adapters;

/**
 * Runs after each sort emission and rebuilds the section labels for the new order.
 */
final class SectionRebuilder implements io.reactivex.c.e {

    private final FilteredListAdapter adapter;

    SectionRebuilder(FilteredListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void accept(Object o) throws Exception {
        adapter.rebuildSections();
    }
}
