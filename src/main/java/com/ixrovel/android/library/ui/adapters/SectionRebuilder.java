/*
 * Rx consumer that ignores the emitted value and has the adapter notify its view and recompute its
 * section labels.
 */
package com.ixrovel.android.library.ui.adapters;

import io.reactivex.functions.Consumer;

final class SectionRebuilder implements Consumer {

    private final FilteredListAdapter adapter;

    SectionRebuilder(FilteredListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void accept(Object o) throws Exception {
        adapter.rebuildSections();
    }
}
