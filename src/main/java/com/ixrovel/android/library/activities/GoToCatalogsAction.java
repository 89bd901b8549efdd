/*
 * Runnable for the drawer that opens the OPDS catalogue home through launchUniqueActivity once it
 * runs.
 */
package com.ixrovel.android.library.activities;

import com.ixrovel.android.opds.activities.OpdsHomeActivity;

/**
 * Opens the catalogues tab (after the drawer closed).
 */
final class GoToCatalogsAction implements Runnable {
    private final MnoActivity activity;

    GoToCatalogsAction(MnoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.launchUniqueActivity(OpdsHomeActivity.class);
    }
}
