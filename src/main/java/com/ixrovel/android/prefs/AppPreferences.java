/*
 * Adapts Android SharedPreferences to the PreferenceStore interface by plain delegation. Each put
 * or remove opens its own editor and calls apply, which updates memory at once and writes to disk
 * in the background. The put methods return this, so calls can be chained. Instances are made only
 * through from.
 */
package com.ixrovel.android.prefs;

import android.content.SharedPreferences;

import com.ixrovel.settings.PreferenceStore;

/**
 * Android preferences as the cloud settings read and write them (a {@link PreferenceStore}): each
 * put is saved at once.
 */
public final class AppPreferences implements PreferenceStore {
    private final SharedPreferences preferences;

    private AppPreferences(final SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static AppPreferences from(final SharedPreferences preferences) {
        return new AppPreferences(preferences);
    }

    @Override
    public int getInt(final String key, final int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    @Override
    public PreferenceStore putInt(final String key, final int value) {
        // Several puts in a row mean several editors and apply calls, not one batch.
        preferences.edit().putInt(key, value).apply();
        return this;
    }

    @Override
    public long getLong(final String key, final int defaultValue) {
        // The default arrives as an int, as the interface declares, and is widened to long for the
        // lookup.
        return preferences.getLong(key, defaultValue);
    }

    @Override
    public PreferenceStore putLong(final String key, final long value) {
        preferences.edit().putLong(key, value).apply();
        return this;
    }

    @Override
    public String getString(final String key, final String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    @Override
    public PreferenceStore putString(final String key, final String value) {
        preferences.edit().putString(key, value).apply();
        return this;
    }

    @Override
    public void remove(final String key) {
        // Removing a key that is not stored has no effect.
        preferences.edit().remove(key).apply();
    }

    @Override
    public boolean getBoolean(final String key, final boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public PreferenceStore putBoolean(final String key, final boolean value) {
        preferences.edit().putBoolean(key, value).apply();
        return this;
    }
}
