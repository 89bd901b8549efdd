package com.ixrovel.android.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceDataStore;

import java.util.Set;

/**
 * Makes a {@link PreferenceDataStore} over shared preferences (each put is saved at once).
 */
public final class PreferenceDataStoreFactory {

    private PreferenceDataStoreFactory() {
    }

    public static PreferenceDataStore create(SharedPreferences preferences) {
        return new SharedPreferencesStore(preferences);
    }

    private static final class SharedPreferencesStore implements PreferenceDataStore {
        private final SharedPreferences preferences;

        SharedPreferencesStore(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        @Override
        public void putString(String key, String value) {
            preferences.edit().putString(key, value).apply();
        }

        @Override
        public void putStringSet(String key, Set<String> values) {
            preferences.edit().putStringSet(key, values).apply();
        }

        @Override
        public void putInt(String key, int value) {
            preferences.edit().putInt(key, value).apply();
        }

        @Override
        public void putLong(String key, long value) {
            preferences.edit().putLong(key, value).apply();
        }

        @Override
        public void putFloat(String key, float value) {
            preferences.edit().putFloat(key, value).apply();
        }

        @Override
        public void putBoolean(String key, boolean value) {
            preferences.edit().putBoolean(key, value).apply();
        }

        @Override
        public String getString(String key, String defValue) {
            return preferences.getString(key, defValue);
        }

        @Override
        public Set<String> getStringSet(String key, Set<String> defValues) {
            return preferences.getStringSet(key, defValues);
        }

        @Override
        public int getInt(String key, int defValue) {
            return preferences.getInt(key, defValue);
        }

        @Override
        public long getLong(String key, long defValue) {
            return preferences.getLong(key, defValue);
        }

        @Override
        public float getFloat(String key, float defValue) {
            return preferences.getFloat(key, defValue);
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            return preferences.getBoolean(key, defValue);
        }
    }
}
