/*
 * Opens a fixed website through ActivityUtils, with the about screen as context. It then returns
 * false, so the click counts as unhandled and the preference's default click behaviour still runs.
 */
package com.ixrovel.android.prefs.activities;

import android.preference.Preference;

import com.ixrovel.android.utils.ActivityUtils;

final class IxrovelWebsiteClickListener implements Preference.OnPreferenceClickListener {
    private final AboutPreferences preferences;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        ActivityUtils.openUrl("http://www.publisher.example", preferences);
        return false;
    }

    IxrovelWebsiteClickListener(AboutPreferences preferences) {
        this.preferences = preferences;
    }
}
