/*
 * Change listener that forwards the new value to onBookariSyncChanged. Returning true stores the
 * value; false rejects the change.
 */
package com.ixrovel.android.prefs.activities;

import android.preference.Preference;

final class EditPreferencesSummaryChangeListener implements Preference.OnPreferenceChangeListener {
    private final EditPreferences preferences;

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        return preferences.onBookariSyncChanged(newValue);
    }

    EditPreferencesSummaryChangeListener(EditPreferences preferences) {
        this.preferences = preferences;
    }
}
