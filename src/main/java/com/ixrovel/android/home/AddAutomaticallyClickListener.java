/*
 * Click handler that calls the home activity's openCloudSetup; it keeps the activity only for that
 * one call.
 */
package com.ixrovel.android.home;

import android.view.View;

/**
 * The welcome panel's "add automatically": scans the import folders for books.
 */
final class AddAutomaticallyClickListener implements View.OnClickListener {
    private final HomeActivity activity;

    AddAutomaticallyClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openCloudSetup();
    }
}
