/*
 * Hands a click on the attributions entry to EditPreferences.showAttributions.
 */
package com.ixrovel.android.prefs.activities;

import android.preference.Preference;

/**
 * Shows the attributions of the libraries the app uses.
 */
final class AttributionsClickListener implements Preference.OnPreferenceClickListener {
    private final EditPreferences activity;

    AttributionsClickListener(final EditPreferences activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // The activity's answer becomes the click's result, and true marks the click as handled.
        return activity.showAttributions();
    }
}
