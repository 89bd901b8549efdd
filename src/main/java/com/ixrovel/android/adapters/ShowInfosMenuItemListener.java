/*
 * Menu action that shows a store entry's name and description in a message dialog through
 * showDescription, which returns true to mark the click handled.
 */
package com.ixrovel.android.adapters;

import android.view.MenuItem;

import com.hw.cookie.ebookreader.model.BookStore;

final class ShowInfosMenuItemListener implements MenuItem.OnMenuItemClickListener {
    private final BookInfoAdapter owner;
    private final BookStore link;

    ShowInfosMenuItemListener(final BookInfoAdapter owner, final BookStore link) {
        this.owner = owner;
        this.link = link;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        return this.owner.showDescription(this.link);
    }
}
