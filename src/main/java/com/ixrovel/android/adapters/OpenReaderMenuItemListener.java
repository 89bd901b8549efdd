/*
 * Menu action for a book store entry that opens its URL in a WebView activity through openWebView.
 * The true returned there tells the menu the click was handled.
 */
package com.ixrovel.android.adapters;

import android.content.Context;
import android.view.MenuItem;

import com.hw.cookie.ebookreader.model.BookStore;

final class OpenReaderMenuItemListener implements MenuItem.OnMenuItemClickListener {
    private final BookInfoAdapter owner;
    private final Context context;
    private final BookStore link;

    OpenReaderMenuItemListener(final BookInfoAdapter owner, final Context context, final BookStore link) {
        this.owner = owner;
        this.context = context;
        this.link = link;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        return this.owner.openWebView(this.context, this.link);
    }
}
