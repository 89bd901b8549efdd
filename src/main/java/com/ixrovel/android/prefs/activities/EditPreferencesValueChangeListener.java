/*
 * Change listener that routes a toggle's new value to onSyncToggled, whose boolean result decides
 * whether the preference keeps the new value.
 */
package com.ixrovel.android.prefs.activities;

import android.preference.Preference;

final class EditPreferencesValueChangeListener implements Preference.OnPreferenceChangeListener {
    private final EditPreferences preferences;

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        return preferences.onSyncToggled(newValue);
    }

    EditPreferencesValueChangeListener(EditPreferences preferences) {
        this.preferences = preferences;
    }
}
