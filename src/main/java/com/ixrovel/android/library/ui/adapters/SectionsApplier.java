/*
 * Rx consumer that stores the emitted array as the adapter's section labels, replacing the old
 * ones.
 */
package com.ixrovel.android.library.ui.adapters;

import io.reactivex.functions.Consumer;

final class SectionsApplier implements Consumer {

    private final FilteredListAdapter adapter;

    @Override
    public final void accept(Object o) {
        adapter.sections = (Object[]) o;
    }

    SectionsApplier(FilteredListAdapter adapter) {
        this.adapter = adapter;
    }
}
