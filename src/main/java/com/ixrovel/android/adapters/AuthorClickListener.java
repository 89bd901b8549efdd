/*
 * Opens the metadata editor for the author of the book shown on a details view. When the author
 * changes, a MetadataChangedListener reloads the book and redraws the author line.
 */
package com.ixrovel.android.adapters;

import android.view.View;

import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.ebookreader.model.BookInfos;

final class AuthorClickListener implements View.OnClickListener {
    private final BookInfosDetailsView owner;
    private final BookInfoAdapter presenter;

    @Override
    public final void onClick(View view) {
        BookInfosDetailsView bookInfosDetailsView = this.owner;
        BookInfoAdapter bookInfoAdapter = this.presenter;
        // The document is cast to BookInfos, so the view must hold a book.
        bookInfoAdapter.editMetadata((BookInfos) bookInfosDetailsView.document, TypeMetadata.AUTHOR, new MetadataChangedListener(bookInfosDetailsView, bookInfoAdapter));
    }

    AuthorClickListener(BookInfosDetailsView bookInfosDetailsView, BookInfoAdapter bookInfoAdapter) {
        this.owner = bookInfosDetailsView;
        this.presenter = bookInfoAdapter;
    }
}
