/*
 * Overflow-menu action that passes the popup's current highlight to the annotation presenter's
 * syncAnnotation. It is added to the menu only when the highlight is deletable.
 */
package com.ixrovel.android.reader.dialogs;

import android.view.MenuItem;

final class DeleteMenuItemListener implements MenuItem.OnMenuItemClickListener {

    private final SelectionPopup popup;

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        SelectionPopup popup2 = popup;
        popup2.listener.syncAnnotation(popup2.highlight);
        // True tells the menu that the click is handled.
        return true;
    }

    DeleteMenuItemListener(SelectionPopup selectionPopup) {
        popup = selectionPopup;
    }
}
