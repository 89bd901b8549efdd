/*
 * Wraps the reader view so the bitmap session can stop page animations and drop rendered pages on
 * whichever page view the reader view holds.
 */
package com.ixrovel.android.reader.presenters.async;

import com.ixrovel.android.reader.views.ReaderView;

/**
 * The bitmap session's hold on the page view the reader view shows (it changes when the reader
 * switches between the curl and the zoomable page view).
 */
public final class PageView {
    private final ReaderView readerView;
    /** Short page animations: the pages come from a fast renderer. */
    public boolean fastRefresh;

    PageView(ReaderView readerView, BitmapReaderPresenter presenter) {
        this.readerView = readerView;
    }

    /** Ends a page move in progress: the pages are laid out again at the page shown. */
    void stopAnimations() {
        // The page view is fetched on every call rather than kept, so these calls reach the page
        // view that is current now.
        com.ixrovel.android.reader.views.PageView view = readerView.getPageView();
        // The pages are invalidated and the index is set back to the page shown, which ends a move
        // part way through.
        view.invalidatePagesAndSetIndexTo(false, view.getCurrentPageIndex());
    }

    /** Drops the pages drawn. */
    void reset() {
        readerView.getPageView().invalidatePages(true);
    }
}
