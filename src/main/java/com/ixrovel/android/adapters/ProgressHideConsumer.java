/*
 * Error handler for the LCP deregister chain started by DeactivateClickListener: it logs the
 * failure and hides the details view's deactivate button.
 */
package com.ixrovel.android.adapters;

import com.ixrovel.android.utils.ViewUtils;

import io.reactivex.functions.Consumer;
import logging.core.Logger;

/**
 * The LCP licence status could not be read: the deactivate button stays hidden.
 */
public final class ProgressHideConsumer implements Consumer<Throwable> {
    private final BookInfosDetailsView view;

    public ProgressHideConsumer(BookInfosDetailsView view) {
        this.view = view;
    }

    @Override
    public void accept(Throwable error) {
        Logger.error("Cannot read the LCP licence status", error);
        // Only the button's visibility changes here; the book and its licence are left as they
        // are.
        ViewUtils.setGone(view.deactivateView);
    }
}
