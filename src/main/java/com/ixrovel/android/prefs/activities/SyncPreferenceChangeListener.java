/*
 * Forwards changes of the auto-sync preference to applySyncFrequency, which reschedules background
 * sync and always accepts the new value.
 */
package com.ixrovel.android.prefs.activities;

import android.support.v7.preference.Preference;

final class SyncPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    private final IxrovelSyncPreferenceFragment fragment;

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        return fragment.applySyncFrequency(newValue);
    }

    SyncPreferenceChangeListener(IxrovelSyncPreferenceFragment fragment) {
        this.fragment = fragment;
    }
}
