/*
 * Starts EditIxrovelSyncPreferences from the main settings screen when its entry is clicked.
 */
package com.ixrovel.android.prefs.activities;

import android.content.Intent;
import android.preference.Preference;

/**
 * Opens the cloud account settings.
 */
final class BookariSyncClickListener implements Preference.OnPreferenceClickListener {
    private final EditPreferences activity;

    BookariSyncClickListener(final EditPreferences activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        activity.startActivity(new Intent(activity, EditIxrovelSyncPreferences.class));
        // Returning true tells the preference framework that the click was handled.
        return true;
    }
}
