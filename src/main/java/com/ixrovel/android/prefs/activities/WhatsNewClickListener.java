/*
 * Hands a click on the entry to EditPreferences.showWhatsNew.
 */
package com.ixrovel.android.prefs.activities;

import android.preference.Preference;

/**
 * Shows what is new in this version.
 */
final class WhatsNewClickListener implements Preference.OnPreferenceClickListener {
    private final EditPreferences activity;

    WhatsNewClickListener(final EditPreferences activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Whatever it returns tells the framework whether the click was handled.
        return activity.showWhatsNew();
    }
}
