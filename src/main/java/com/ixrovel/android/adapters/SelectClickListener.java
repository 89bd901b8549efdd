/*
 * On tap, has the details view rebind its loan status through bindLoanStatus, passing the
 * presenter. The listener keeps only the two references it was built with and ignores the tapped
 * view.
 */
package com.ixrovel.android.adapters;

import android.view.View;

/**
 * The loan return button: asks the book's reader about the loan and shows the outcome.
 */
final class SelectClickListener implements View.OnClickListener {
    private final BookInfosDetailsView owner;
    private final BookInfoAdapter presenter;

    SelectClickListener(BookInfosDetailsView owner, BookInfoAdapter presenter) {
        this.owner = owner;
        this.presenter = presenter;
    }

    @Override
    public final void onClick(View view) {
        owner.bindLoanStatus(presenter);
    }
}
