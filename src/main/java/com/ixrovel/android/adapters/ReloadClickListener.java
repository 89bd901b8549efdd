/*
 * On tap, asks the details view to refresh its cloud state through refreshCloud, passing the
 * presenter. The tapped view is ignored and no state is kept here.
 */
package com.ixrovel.android.adapters;

import android.view.View;

/**
 * The cloud status button: reads the book's cloud state again and shows it.
 */
final class ReloadClickListener implements View.OnClickListener {
    private final BookInfosDetailsView owner;
    private final BookInfoAdapter presenter;

    ReloadClickListener(BookInfosDetailsView owner, BookInfoAdapter presenter) {
        this.owner = owner;
        this.presenter = presenter;
    }

    @Override
    public final void onClick(View view) {
        owner.refreshCloud(presenter);
    }
}
