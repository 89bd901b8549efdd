package com.ixrovel.android.purchases.activities;

import android.view.View;

/**
 * The filter panel's close icon closes the side panel through onFilterPanelCloseClicked.
 */
final class FilterPanelCloseListener implements View.OnClickListener {
    private final MyPurchasesActivity activity;

    FilterPanelCloseListener(MyPurchasesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onFilterPanelCloseClicked();
    }
}
