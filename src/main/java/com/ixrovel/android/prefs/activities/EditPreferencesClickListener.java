/*
 * Preference click handler whose return value, taken from showRateMe, tells the framework whether
 * the click was handled.
 */
package com.ixrovel.android.prefs.activities;

import android.preference.Preference;

final class EditPreferencesClickListener implements Preference.OnPreferenceClickListener {
    private final EditPreferences preferences;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return preferences.showRateMe();
    }

    EditPreferencesClickListener(EditPreferences preferences) {
        this.preferences = preferences;
    }
}
