/*
 * Hands a click on the manual entry to EditPreferences.downloadManual.
 */
package com.ixrovel.android.prefs.activities;

import android.preference.Preference;

/**
 * Downloads the user manual into the library.
 */
final class DownloadManualListener implements Preference.OnPreferenceClickListener {
    private final EditPreferences activity;

    DownloadManualListener(final EditPreferences activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Its boolean is returned unchanged, so the activity decides whether the click counts as
        // handled.
        return activity.downloadManual();
    }
}
