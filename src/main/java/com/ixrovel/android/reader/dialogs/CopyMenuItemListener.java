/*
 * Menu action that copies the popup's highlighted text. On click it reads SelectionPopup.highlight
 * at that moment and posts a copy request to the popup's highlight presenter.
 */
package com.ixrovel.android.reader.dialogs;

import android.view.MenuItem;

final class CopyMenuItemListener implements MenuItem.OnMenuItemClickListener {

    private final SelectionPopup popup;

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        SelectionPopup popup2 = popup;
        popup2.presenter.postCopyText(popup2.highlight);
        // Returning true tells the menu that the click is handled.
        return true;
    }

    CopyMenuItemListener(SelectionPopup selectionPopup) {
        popup = selectionPopup;
    }
}
