/*
 * Click listener for the navigation back button that sends the activity back to its recorded
 * collection document through backToCollection.
 */
package com.ixrovel.android.opds.activities;

import android.view.View;

final class NavigationBackListener implements View.OnClickListener {
    private final OpdsViewerActivity activity;

    NavigationBackListener(OpdsViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.backToCollection();
    }
}
