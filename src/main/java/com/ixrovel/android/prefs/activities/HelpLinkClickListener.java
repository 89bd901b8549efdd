/*
 * Hands a click on the help entry to EditPreferences.sendHelpRequest.
 */
package com.ixrovel.android.prefs.activities;

import android.preference.Preference;

/**
 * Opens the contact form of the help desk.
 */
final class HelpLinkClickListener implements Preference.OnPreferenceClickListener {
    private final EditPreferences activity;

    HelpLinkClickListener(final EditPreferences activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // The activity's boolean tells the framework whether the click was handled.
        return activity.sendHelpRequest();
    }
}
