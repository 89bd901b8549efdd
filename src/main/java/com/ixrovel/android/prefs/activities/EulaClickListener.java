/*
 * Hands a click on the licence entry to EditPreferences.showEula.
 */
package com.ixrovel.android.prefs.activities;

import android.preference.Preference;

/**
 * Shows the licence agreement.
 */
final class EulaClickListener implements Preference.OnPreferenceClickListener {
    private final EditPreferences activity;

    EulaClickListener(final EditPreferences activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // The activity's result becomes the handled flag.
        return activity.showEula();
    }
}
