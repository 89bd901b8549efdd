/*
 * Value handler for the regenerate-cover stream in editCover, holding the dialog, book and views
 * captured at subscription. When a bitmap arrives it calls onCoverSuccess, which clears Glide's
 * memory cache, dismisses the progress dialog and reloads the cover.
 */
package com.ixrovel.android.adapters;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.hw.cookie.ebookreader.model.BookInfos;
import io.reactivex.functions.Consumer;

final class CoverSuccessConsumer implements Consumer {
    private final BookInfoAdapter owner;
    private final Dialog dialog;
    private final BookInfos bookInfos;
    private final ImageView coverView;
    private final TextView syncStateView;

    CoverSuccessConsumer(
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
        // The received bitmap is not read; the cover is reloaded from the cache instead.
        this.owner.onCoverSuccess(this.dialog, this.bookInfos, this.coverView, this.syncStateView);
    }
}
