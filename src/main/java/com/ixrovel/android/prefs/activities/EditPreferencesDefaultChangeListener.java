/*
 * Stateless listener shared through INSTANCE. EditPreferences.applyEpaperMode decides whether a
 * changed value is accepted and stored.
 */
package com.ixrovel.android.prefs.activities;

import android.preference.Preference;

final class EditPreferencesDefaultChangeListener implements Preference.OnPreferenceChangeListener {
    static final Preference.OnPreferenceChangeListener INSTANCE =
            new EditPreferencesDefaultChangeListener();

    private EditPreferencesDefaultChangeListener() {
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        return EditPreferences.applyEpaperMode(newValue);
    }
}
