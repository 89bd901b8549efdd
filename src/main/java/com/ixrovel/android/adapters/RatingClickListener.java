/*
 * Opens a rating dialog for the book on the details view. After a save, it stores the book through
 * the presenter's document service and redraws the rating icon.
 */
package com.ixrovel.android.adapters;

import android.view.View;

import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.bookinfos.BookInfosHolder;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.bookinfos.RatingDialogFragment;

final class RatingClickListener implements View.OnClickListener {
    private final BookInfosDetailsView owner;
    private final BookInfoAdapter presenter;

    @Override
    public final void onClick(View view) {
        BookInfosDetailsView bookInfosDetailsView = this.owner;
        BookInfoAdapter bookInfoAdapter = this.presenter;
        BookInfosHolder bookInfosHolder = bookInfosDetailsView.bookInfosHelper;
        // Built before the dialog so the save callback can reuse it. Besides redrawing, it marks
        // the presenter selectable again.
        Runnable ratingUpdateRunnable = new RatingUpdateRunnable(bookInfosDetailsView, bookInfoAdapter);
        LocalBookManager.isBookEnabled();
        // The book's rating dialog (the app's "rate me" popup is not about the book): a changed
        // rating is saved, then drawn.
        final BookInfos book = (BookInfos) bookInfosDetailsView.document;
        RatingDialogFragment ratingDialog = new RatingDialogFragment();
        ratingDialog.setBookInfos(book);
        ratingDialog.setUpdateViewAfterSave(() -> {
            bookInfoAdapter.documentService.update(book);
            ratingUpdateRunnable.run();
        });
        // The dialog is shown with the activity held by bookInfosHelper, under the fragment tag
        // "rating", so bindDetails must have run before any click.
        ratingDialog.show(bookInfosHolder.activity.getSupportFragmentManager(), "rating");
    }

    RatingClickListener(BookInfosDetailsView bookInfosDetailsView, BookInfoAdapter bookInfoAdapter) {
        this.owner = bookInfosDetailsView;
        this.presenter = bookInfoAdapter;
    }
}
