/*
 * Base for settings fragments that read and write their values through the application's
 * preference data store rather than the default shared preferences. onCreatePreferences must run
 * first. It sets application, which getPrefs reads, and installs the data store, so subclasses
 * call it before they add their preferences.
 */
package com.ixrovel.android.prefs.activities;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.services.LibraryPreferences;

/**
 * A settings fragment whose values are kept in the app preferences.
 */
public abstract class AbsPreferenceFragment extends PreferenceFragmentCompat {
    protected BookariApplication application;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Until this runs, application is null and getPrefs would throw.
        application = BookariApplication.getInstance();
        // Preferences attached after this read and write through the app's store rather than the
        // fragment's default shared preferences.
        getPreferenceManager().setPreferenceDataStore(application.getPreferenceDataStore());
    }

    /**
     * @return the app preferences (the fragment is shown once the app is initialized)
     */
    protected final LibraryPreferences getPrefs() {
        return application.libraryServices.preferences;
    }

    /**
     * No-op when either argument is null.
     */
    protected static void removeFromGroup(PreferenceGroup group, Preference preference) {
        // Callers can pass a preference that was not found without checking it first.
        if (group != null && preference != null) {
            group.removePreference(preference);
        }
    }

    protected final void removePreference(Preference preference) {
        removeFromGroup(getPreferenceScreen(), preference);
    }
}
