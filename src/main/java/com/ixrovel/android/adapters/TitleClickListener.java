/*
 * Opens the title edit dialog for the book on the details view, prefilled with its current title.
 * The result goes to a BookInfosSaveConsumer, unlike the publisher dialog, which uses a refresh
 * consumer.
 */
package com.ixrovel.android.adapters;

import android.view.View;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.activities.BookInfosActivity;

final class TitleClickListener implements View.OnClickListener {
    private final BookInfosDetailsView owner;
    private final BookInfoAdapter presenter;

    @Override
    public final void onClick(View view) {
        BookInfosDetailsView bookInfosDetailsView = this.owner;
        BookInfoAdapter bookInfoAdapter = this.presenter;
        // Needs dialogHelper from bindDetails; this listener is attached only when the presenter
        // allows editing.
        bookInfosDetailsView.dialogHelper.createDialog(BookInfosActivity.DialogType.TITLE, ((BookInfos) bookInfosDetailsView.document).getTitle(), new BookInfosSaveConsumer(bookInfosDetailsView, bookInfoAdapter));
    }

    TitleClickListener(BookInfosDetailsView bookInfosDetailsView, BookInfoAdapter bookInfoAdapter) {
        this.owner = bookInfosDetailsView;
        this.presenter = bookInfoAdapter;
    }
}
