/*
 * Loads the banner ad into the activity's bound adView when run, which onResume schedules once the
 * application is initialized.
 */
package com.ixrovel.android.opds.activities;

import com.ixrovel.android.ads.AdManager;

final class AdViewLoader implements Runnable {
    private final OpdsViewerActivity activity;

    AdViewLoader(OpdsViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AdManager.loadBanner(this.activity.adView);
    }
}
