/*
 * Puts the concrete store behind a static method: callers get a PreferenceDataStore backed by
 * LibraryPreferences over the given preferences.
 */
package com.ixrovel.android.prefs;

import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceDataStore;

import com.ixrovel.android.library.services.LibraryPreferences;

/**
 * Makes a {@link PreferenceDataStore} over shared preferences (each put is saved at once).
 */
public final class PreferenceDataStoreFactory {

    private PreferenceDataStoreFactory() {
    }

    public static PreferenceDataStore create(SharedPreferences preferences) {
        return new LibraryPreferences(preferences);
    }
}
