/*
 * Starts EditLexiconPreferences from the main settings screen when its entry is clicked.
 */
package com.ixrovel.android.prefs.activities;

import android.content.Intent;
import android.preference.Preference;

/**
 * Opens the dictionary settings.
 */
final class LexiconClickListener implements Preference.OnPreferenceClickListener {
    private final EditPreferences activity;

    LexiconClickListener(final EditPreferences activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        activity.startActivity(new Intent(activity, EditLexiconPreferences.class));
        // Returning true marks the click as handled.
        return true;
    }
}
