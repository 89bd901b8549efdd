/*
 * Turns a click on a list position into opening a document. The position is resolved to an item
 * through the filtered list adapter, and the item is passed to the document listener.
 */
package com.ixrovel.android.library.ui.adapters;

import com.hw.cookie.document.model.Document2;

public class DocumentClickHandler<T extends Document2, VH extends ViewHolder> implements ItemClickListener {
    protected final FilteredListAdapter.DocumentListener<T> documentOpener;
    protected final FilteredListAdapter<T, VH> listAdapter;

    public DocumentClickHandler(FilteredListAdapter<T, VH> filteredListAdapter, FilteredListAdapter.DocumentListener<T> documentListener) {
        this.listAdapter = filteredListAdapter;
        this.documentOpener = documentListener;
    }

    @Override
    public void onClick(int i) {
        T itemAt = this.listAdapter.getItemAt(i);
        // When the adapter returns null for the position, no document is opened.
        if (itemAt != null) {
            this.documentOpener.openDocument(itemAt);
        }
    }
}
