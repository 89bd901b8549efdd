/*
 * Opens the publisher edit dialog for the book on the details view, prefilled with its current
 * publisher. The entered value goes to a BookInfosRefreshConsumer bound to the view and presenter.
 */
package com.ixrovel.android.adapters;

import android.view.View;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.activities.BookInfosActivity;

final class PublisherClickListener implements View.OnClickListener {
    private final BookInfosDetailsView owner;
    private final BookInfoAdapter presenter;

    @Override
    public final void onClick(View view) {
        BookInfosDetailsView bookInfosDetailsView = this.owner;
        BookInfoAdapter bookInfoAdapter = this.presenter;
        // dialogHelper is read at click time, so bindDetails must already have created it.
        bookInfosDetailsView.dialogHelper.createDialog(BookInfosActivity.DialogType.PUBLISHER, ((BookInfos) bookInfosDetailsView.document).getPublisher(), new BookInfosRefreshConsumer(bookInfosDetailsView, bookInfoAdapter));
    }

    PublisherClickListener(BookInfosDetailsView bookInfosDetailsView, BookInfoAdapter bookInfoAdapter) {
        this.owner = bookInfosDetailsView;
        this.presenter = bookInfoAdapter;
    }
}
