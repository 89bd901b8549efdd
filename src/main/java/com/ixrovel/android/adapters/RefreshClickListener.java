/*
 * Toggles the details view between folded and unfolded on each tap by calling its toggleCollapsed.
 * The listener holds only the details view.
 */
package com.ixrovel.android.adapters;

import android.view.View;

/**
 * A tap on the header cover folds the details away to show the whole cover, or unfolds them.
 */
final class RefreshClickListener implements View.OnClickListener {
    private final BookInfosDetailsView owner;

    RefreshClickListener(BookInfosDetailsView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.toggleCollapsed();
    }
}
