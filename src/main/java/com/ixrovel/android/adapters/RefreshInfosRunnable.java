/*
 * Redraws the file section of a book screen from the arguments it captured. It reruns
 * initFileInfos for the path, title and size views, then shows the action button only when the
 * book is openable. Because it holds every argument, it can be posted and run later with the same
 * binding.
 */
package com.ixrovel.android.adapters;

import android.widget.Button;
import android.widget.TextView;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.utils.ViewUtils;

final class RefreshInfosRunnable implements Runnable {
    private final BookInfoAdapter owner;
    private final BookInfos bookInfos;
    private final TextView pathView;
    private final TextView titleView;
    private final TextView sizeView;
    private final boolean disableFileActions;
    private final Button actionButton;

    @Override
    public final void run() {
        final BookInfoAdapter owner = this.owner;
        final BookInfos bookInfos = this.bookInfos;
        final TextView pathView = this.pathView;
        final TextView titleView = this.titleView;
        final TextView sizeView = this.sizeView;
        final boolean disableFileActions = this.disableFileActions;
        final Button actionButton = this.actionButton;
        // initFileInfos skips the path and size views when they are null; the title view is always
        // written.
        owner.initFileInfos(bookInfos, pathView, titleView, sizeView, disableFileActions);
        ViewUtils.setVisibleOrGone(actionButton, bookInfos.isOpenable());
    }

    RefreshInfosRunnable(
            BookInfoAdapter owner,
            BookInfos bookInfos,
            TextView pathView,
            TextView titleView,
            TextView sizeView,
            boolean disableFileActions,
            Button actionButton) {
        this.owner = owner;
        this.bookInfos = bookInfos;
        this.pathView = pathView;
        this.titleView = titleView;
        this.sizeView = sizeView;
        this.disableFileActions = disableFileActions;
        this.actionButton = actionButton;
    }
}
