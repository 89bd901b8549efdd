/*
 * Generic preference click handler that launches the activity class it was built with from the
 * given preference activity. It reports every click as handled by returning true.
 */
package com.ixrovel.android.prefs.activities;

import android.content.Intent;
import android.preference.Preference;

final class StartActivityClickListener implements Preference.OnPreferenceClickListener {
    private final AbsDefaultPreferenceActivity activity;
    private final Class activityClass;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        this.activity.startActivity(new Intent(this.activity, this.activityClass));
        return true;
    }

    StartActivityClickListener(AbsDefaultPreferenceActivity activity, Class activityClass) {
        this.activity = activity;
        this.activityClass = activityClass;
    }
}
