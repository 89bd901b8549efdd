/*
 * Loads an ad banner into the activity's google_ads view. The view is looked up only when this
 * runs, so the activity's layout must already be set.
 */
package com.ixrovel.android.prefs.activities;

import com.google.android.gms.ads.AdView;
import com.ixrovel.android.ads.AdManager;
import com.ixrovel.assimil.de.en_uk.german.R;

final class LoadAdsRunnable implements Runnable {
    private final AbsDefaultPreferenceActivityCompat activity;

    @Override
    public final void run() {
        AdManager.loadBanner((AdView) this.activity.findViewById(R.id.google_ads));
    }

    LoadAdsRunnable(AbsDefaultPreferenceActivityCompat activity) {
        this.activity = activity;
    }
}
