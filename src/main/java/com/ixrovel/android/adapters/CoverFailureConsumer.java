/*
 * Error handler for the regenerate-cover stream in editCover, holding the dialog, book and views
 * captured at subscription. On an error it passes them to onCoverFailure, which clears Glide's
 * memory cache, dismisses the progress dialog and reloads the cover the cache now holds.
 */
package com.ixrovel.android.adapters;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.hw.cookie.ebookreader.model.BookInfos;
import io.reactivex.functions.Consumer;

final class CoverFailureConsumer implements Consumer {
    private final BookInfoAdapter owner;
    private final Dialog dialog;
    private final BookInfos bookInfos;
    private final ImageView coverView;
    private final TextView syncStateView;

    CoverFailureConsumer(
            final BookInfoAdapter owner,
            final Dialog dialog,
            final BookInfos bookInfos,
            final ImageView coverView,
            final TextView syncStateView) {
        this.owner = owner;
        this.dialog = dialog;
        this.bookInfos = bookInfos;
        this.coverView = coverView;
        this.syncStateView = syncStateView;
    }

    @Override
    public final void accept(Object o) throws Exception {
        this.owner.onCoverFailure(this.dialog, this.bookInfos, this.coverView, this.syncStateView);
    }
}
