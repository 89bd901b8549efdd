/*
 * Stateless listener shared through INSTANCE. EditReaderPreferences.onDefaultSdkChanged decides
 * whether the preference accepts the new value.
 */
package com.ixrovel.android.prefs.activities;

import android.preference.Preference;

final class ReaderPreferencesChangeListener implements Preference.OnPreferenceChangeListener {
    static final Preference.OnPreferenceChangeListener INSTANCE =
            new ReaderPreferencesChangeListener();

    private ReaderPreferencesChangeListener() {
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        return EditReaderPreferences.onDefaultSdkChanged(newValue);
    }
}
