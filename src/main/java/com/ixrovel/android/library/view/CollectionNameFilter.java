/*
 * Routes the collection-name field's input filtering to its owner. Each edit's inserted range goes
 * to filterInput, and the destination text and span are ignored.
 */
package com.ixrovel.android.library.view;

import android.text.InputFilter;
import android.text.Spanned;

final class CollectionNameFilter implements InputFilter {

    private final CollectionSelectorView owner;

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return owner.filterInput(source, start, end);
    }

    CollectionNameFilter(CollectionSelectorView owner) {
        this.owner = owner;
    }

}
