/*
 * When the entry is clicked, sets a flag on the application saying the covers should be
 * regenerated.
 */
package com.ixrovel.android.prefs.activities;

import android.preference.Preference;

/**
 * Asks for the covers to be made again: the library makes them from the books' files and flushes its
 * image cache when it next resumes (MnoActivity.flushCoversIfNeeded).
 */
final class GenerateCoversClickListener implements Preference.OnPreferenceClickListener {
    private final EditLibraryPreferences activity;

    GenerateCoversClickListener(final EditLibraryPreferences activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Only the flag is set here, and no covers are built while the settings screen is open.
        // Repeated clicks leave the same pending state.
        activity.application.setCoverRegenerationPending(true);
        return true;
    }
}
