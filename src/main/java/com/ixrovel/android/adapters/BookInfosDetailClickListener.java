/*
 * Hands a tap on the sharing entry to the presenter's syncCloudInfos, with the details view's
 * current book and its cloud status view. The listener keeps no state of its own.
 */
package com.ixrovel.android.adapters;

import android.view.View;

import com.hw.cookie.ebookreader.model.BookInfos;

/**
 * "Shared with": opens the book's sharing popup; its cloud state is shown again afterwards.
 */
final class BookInfosDetailClickListener implements View.OnClickListener {
    private final BookInfosDetailsView owner;
    private final BookInfoAdapter presenter;

    BookInfosDetailClickListener(BookInfosDetailsView owner, BookInfoAdapter presenter) {
        this.owner = owner;
        this.presenter = presenter;
    }

    @Override
    public final void onClick(View view) {
        // owner.document is read at tap time, not at construction, so the listener always acts on
        // whatever book the details view holds when tapped.
        presenter.syncCloudInfos((BookInfos) owner.document, owner.cloudStatusView);
    }
}
