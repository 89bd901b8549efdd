package com.ixrovel.android.adapters;

import android.view.View;

import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.bookinfos.BookInfosHolder;
import com.ixrovel.android.popups.NoOpDismissListener;
import com.ixrovel.android.popups.RateMePopup;

/**
 * Shows the rating popup. When the rating changes, RatingUpdateRunnable redraws the rating icon on
 * the owner view.
 */
final class RatingClickListener implements View.OnClickListener {
    private final BookInfosDetailsView owner;
    private final BookInfoAdapter presenter;

    @Override
    public final void onClick(View view) {
        BookInfosDetailsView bookInfosDetailsView = this.owner;
        BookInfoAdapter bookInfoAdapter = this.presenter;
        BookInfosHolder bookInfosHolder = bookInfosDetailsView.bookInfosHelper;
        Runnable ratingUpdateRunnable = new RatingUpdateRunnable(bookInfosDetailsView, bookInfoAdapter);
        // The result of this call is ignored.
        LocalBookManager.isBookEnabled();
        RateMePopup rateMePopup = new RateMePopup(bookInfosHolder.activity);
        rateMePopup.onRatingChanged = ratingUpdateRunnable;
        rateMePopup.show(NoOpDismissListener.NO_OP);
    }

    RatingClickListener(BookInfosDetailsView bookInfosDetailsView, BookInfoAdapter bookInfoAdapter) {
        this.owner = bookInfosDetailsView;
        this.presenter = bookInfoAdapter;
    }
}
