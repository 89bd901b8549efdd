/*
 * Click listener for the filter panel's close button that closes the activity's side panel through
 * closeSidePanel on each tap.
 */
package com.ixrovel.android.opds.activities;

import android.view.View;

final class CollectionPanelCloseListener implements View.OnClickListener {
    private final OpdsViewerActivity activity;

    CollectionPanelCloseListener(OpdsViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.closeSidePanel();
    }
}
