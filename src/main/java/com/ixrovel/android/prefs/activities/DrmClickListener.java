/*
 * Starts ManageDrmAccountsActivity on top of the settings screen when the entry is clicked.
 */
package com.ixrovel.android.prefs.activities;

import android.content.Intent;
import android.preference.Preference;

/**
 * Opens the DRM accounts screen.
 */
final class DrmClickListener implements Preference.OnPreferenceClickListener {
    private final EditPreferences activity;

    DrmClickListener(final EditPreferences activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        activity.startActivity(new Intent(activity, ManageDrmAccountsActivity.class));
        // Returning true tells the framework the click was handled.
        return true;
    }
}
