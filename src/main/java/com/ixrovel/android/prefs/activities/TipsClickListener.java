/*
 * Shows the next tip when its entry is clicked.
 */
package com.ixrovel.android.prefs.activities;

import android.preference.Preference;

import com.ixrovel.android.popups.TipsManager;

/**
 * Shows the next tip.
 */
final class TipsClickListener implements Preference.OnPreferenceClickListener {
    private final EditPreferences activity;

    TipsClickListener(final EditPreferences activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // A new TipsManager is built on every click from the activity and the app's preferences,
        // and the null argument is passed on to showNextTip.
        new TipsManager(activity, activity.application.getAppPreferences()).showNextTip(null);
        return true;
    }
}
