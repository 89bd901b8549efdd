/*
 * Opens the bookstore through the presenter's activity when tapped; the tapped view itself is not
 * used.
 */
package com.ixrovel.android.adapters;

import android.view.View;

/**
 * The price of a store book: opens the bookstore.
 */
final class BuyClickListener implements View.OnClickListener {
    private final BookInfoAdapter presenter;

    BuyClickListener(BookInfoAdapter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onClick(View view) {
        presenter.activity.gotoBookstore();
    }
}
