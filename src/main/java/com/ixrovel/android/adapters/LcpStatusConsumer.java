/*
 * Receives a book's LCP status and shows the deactivate link on the details view only when the
 * status reports the book as registered. It also attaches a DeactivateClickListener to that link.
 */
package com.ixrovel.android.adapters;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.drm.lcp.LcpStatus;

import io.reactivex.functions.Consumer;

public final class LcpStatusConsumer implements Consumer {
    private final BookInfosDetailsView view;
    private final MnoActivity activity;

    public LcpStatusConsumer(BookInfosDetailsView view, MnoActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) {
        BookInfosDetailsView bookInfosDetailsView = this.view;
        MnoActivity mnoActivity = this.activity;
        LcpStatus status = (LcpStatus) obj;
        ViewUtils.setVisible(bookInfosDetailsView.deactivateView, status.isRegistered());
        // The listener is set even while the link is hidden, so it is already in place if a later
        // status shows the link.
        ViewUtils.setClickListener(bookInfosDetailsView.deactivateView, new DeactivateClickListener(bookInfosDetailsView, mnoActivity));
    }
}
