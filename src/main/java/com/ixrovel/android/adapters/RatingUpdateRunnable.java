/*
 * Redraws the rating icon on a details view from the book's current rating value, then marks the
 * presenter selectable again.
 */
package com.ixrovel.android.adapters;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.model.RatingDrawable;

final class RatingUpdateRunnable implements Runnable {
    private final BookInfosDetailsView owner;
    private final BookInfoAdapter presenter;

    @Override
    public final void run() {
        BookInfosDetailsView bookInfosDetailsView = this.owner;
        DocumentViewBinder documentViewBinder = this.presenter;
        BookInfos bookInfos = (BookInfos) bookInfosDetailsView.document;
        bookInfosDetailsView.rating.setImageResource(RatingDrawable.drawableFor(bookInfos.getRatingValue()));
        // Set only after the icon is updated; FileRenameConsumer sets the same flag at the end of
        // a rename.
        documentViewBinder.selectable = true;
    }

    RatingUpdateRunnable(BookInfosDetailsView bookInfosDetailsView, BookInfoAdapter bookInfoAdapter) {
        this.owner = bookInfosDetailsView;
        this.presenter = bookInfoAdapter;
    }
}
