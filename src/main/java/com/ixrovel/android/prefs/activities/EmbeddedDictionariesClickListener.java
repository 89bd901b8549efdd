/*
 * Starts DictionariesManagementActivity from the dictionary settings screen,
 * EditLexiconPreferences, when its entry is clicked.
 */
package com.ixrovel.android.prefs.activities;

import android.content.Intent;
import android.preference.Preference;

import com.ixrovel.android.library.activities.DictionariesManagementActivity;

/**
 * Opens the list of installed dictionaries.
 */
final class EmbeddedDictionariesClickListener implements Preference.OnPreferenceClickListener {
    private final EditLexiconPreferences activity;

    EmbeddedDictionariesClickListener(final EditLexiconPreferences activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        activity.startActivity(new Intent(activity, DictionariesManagementActivity.class));
        // Returning true marks the click as handled.
        return true;
    }
}
