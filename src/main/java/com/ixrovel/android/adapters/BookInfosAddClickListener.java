/*
 * Forwards a tap on the change-cover button to the presenter's editCover. It passes the book the
 * details view currently shows, along with that view's header image and cloud status view.
 */
package com.ixrovel.android.adapters;

import android.view.View;

import com.hw.cookie.ebookreader.model.BookInfos;

/**
 * The change-cover button: lets the user pick a new cover for the book.
 */
final class BookInfosAddClickListener implements View.OnClickListener {
    private final BookInfosDetailsView owner;
    private final BookInfoAdapter presenter;

    BookInfosAddClickListener(BookInfosDetailsView owner, BookInfoAdapter presenter) {
        this.owner = owner;
        this.presenter = presenter;
    }

    @Override
    public final void onClick(View view) {
        // The cast requires the details view to hold a BookInfos when tapped; any other document
        // type throws ClassCastException here.
        presenter.editCover((BookInfos) owner.document, owner.headerBackgroundImage, owner.cloudStatusView);
    }
}
