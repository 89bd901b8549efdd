/*
 * Forwards a menu item click to the toolbar's menu callback, and reports it unhandled (false) when
 * no callback is set.
 */
package com.ixrovel.android.library.view;

import android.view.MenuItem;

final class ToolbarMenuListener implements MenuItem.OnMenuItemClickListener {

    private final Toolbar toolbar;

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        Toolbar toolbar1 = toolbar;
        return toolbar1.menuCallback != null ? toolbar1.menuCallback.onToolbarItemSelected(item) : false;
    }

    ToolbarMenuListener(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

}
