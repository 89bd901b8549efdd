/*
 * Overflow-menu action that posts a share request for the popup's highlight as read at click time,
 * then returns true to mark the click as handled.
 */
package com.ixrovel.android.reader.dialogs;

import android.view.MenuItem;

final class ShareMenuItemListener implements MenuItem.OnMenuItemClickListener {

    private final SelectionPopup popup;

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        SelectionPopup popup2 = popup;
        popup2.presenter.postShare(popup2.highlight);
        return true;
    }

    ShareMenuItemListener(SelectionPopup selectionPopup) {
        popup = selectionPopup;
    }
}
