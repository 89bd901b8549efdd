/*
 * Hands a click on the entry to EditPreferences.openReaderApp.
 */
package com.ixrovel.android.prefs.activities;

import android.preference.Preference;

/**
 * Trial version: opens the store page of the full version.
 */
final class TrialClickListener implements Preference.OnPreferenceClickListener {
    private final EditPreferences activity;

    TrialClickListener(final EditPreferences activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // The activity's boolean becomes the click's handled flag.
        return activity.openReaderApp();
    }
}
