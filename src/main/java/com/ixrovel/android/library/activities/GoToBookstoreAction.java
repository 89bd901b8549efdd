/*
 * Runnable for the drawer that opens the bookstore screen through launchUniqueActivity once it
 * runs.
 */
package com.ixrovel.android.library.activities;

/**
 * Opens the partner bookstore tab (after the drawer closed).
 */
final class GoToBookstoreAction implements Runnable {
    private final MnoActivity activity;

    GoToBookstoreAction(MnoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.launchUniqueActivity(PartnerBookstoreActivity.class);
    }
}
