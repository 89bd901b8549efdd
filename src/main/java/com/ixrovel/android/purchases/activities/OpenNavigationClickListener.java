package com.ixrovel.android.purchases.activities;

import android.view.MenuItem;

/**
 * The menu item that calls onOpenNavigationClicked, which closes the side panel.
 */
final class OpenNavigationClickListener implements MenuItem.OnMenuItemClickListener {
    private final MyPurchasesActivity activity;

    OpenNavigationClickListener(MyPurchasesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // Always returns true, so the click counts as handled.
        return this.activity.onOpenNavigationClicked();
    }
}
