/*
 * Reacts to a saved metadata change from the tag edit dialog. It reloads the book through the
 * presenter and redraws the details view's author line.
 */
package com.ixrovel.android.adapters;

import com.hw.cookie.document.model.Document2;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.view.TagEditDialog;

final class MetadataChangedListener implements TagEditDialog.TagChangeListener {
    private final BookInfosDetailsView owner;
    private final BookInfoAdapter presenter;

    @Override
    public final void onMetadataChanged(Document2 document) {
        BookInfosDetailsView bookInfosDetailsView = this.owner;
        BookInfoAdapter bookInfoAdapter = this.presenter;
        // The reload runs first so bindAuthor draws the updated author. The document argument is
        // not used; the view's own document is reloaded instead.
        bookInfoAdapter.refreshDocument((BookInfos) bookInfosDetailsView.document);
        bookInfoAdapter.bindAuthor(bookInfosDetailsView.authorView, (BookInfos) bookInfosDetailsView.document);
    }

    MetadataChangedListener(BookInfosDetailsView bookInfosDetailsView, BookInfoAdapter bookInfoAdapter) {
        this.owner = bookInfosDetailsView;
        this.presenter = bookInfoAdapter;
    }
}
