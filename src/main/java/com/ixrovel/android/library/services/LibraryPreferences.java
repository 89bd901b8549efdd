/*
 * Wraps one SharedPreferences and exposes it three ways. Reads and listener calls pass straight
 * through; the PreferenceDataStore puts each open their own editor and apply it; the inner
 * StoreSettings adapts the same data to the Settings interface. All three views share the single
 * backing instance, so a write through any of them is seen by the others and by registered
 * listeners.
 */
package com.ixrovel.android.library.services;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceDataStore;

import com.ixrovel.config.settings.Settings;
import com.ixrovel.settings.PreferenceStore;

import java.util.Map;
import java.util.Set;

/**
 * The library's preferences, kept in the app's shared preferences and handed out as shared
 * preferences, as the preference screens' data store, and as the library's {@link Settings}
 * ({@link #settings}).
 */
public final class LibraryPreferences extends PreferenceDataStore implements SharedPreferences {
    private final SharedPreferences preferences;
    /** The same preferences as the library data manager reads them. */
    public final Settings settings = new StoreSettings();

    public LibraryPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    @Override
    @Nullable
    public String getString(String key, @Nullable String defValue) {
        return preferences.getString(key, defValue);
    }

    @Override
    @Nullable
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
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

    @Override
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    @Override
    public Editor edit() {
        // The backing editor is returned as is; its changes are saved only when the caller commits
        // or applies it.
        return preferences.edit();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // Registered on the backing preferences, so changes from the data-store puts, the Settings
        // puts and direct editors all notify the listener.
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void putString(String key, @Nullable String value) {
        // Each put is its own apply: memory changes at once, the disk is written in the
        // background, and a series of puts makes as many separate edits.
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public void putStringSet(String key, @Nullable Set<String> values) {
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

    /** The preferences as {@link Settings}: each put is saved at once. */
    private final class StoreSettings implements Settings {
        @Override
        public int getInt(String key, int defaultValue) {
            return preferences.getInt(key, defaultValue);
        }

        @Override
        public PreferenceStore putInt(String key, int value) {
            // Delegates to the outer put so both views save the same way, and returns this so
            // calls can be chained.
            LibraryPreferences.this.putInt(key, value);
            return this;
        }

        @Override
        public long getLong(String key, int defaultValue) {
            // The default arrives as an int and is widened to long before the lookup.
            return preferences.getLong(key, defaultValue);
        }

        @Override
        public PreferenceStore putLong(String key, long value) {
            LibraryPreferences.this.putLong(key, value);
            return this;
        }

        @Override
        public String getString(String key, String defaultValue) {
            return preferences.getString(key, defaultValue);
        }

        @Override
        public PreferenceStore putString(String key, String value) {
            LibraryPreferences.this.putString(key, value);
            return this;
        }

        @Override
        public void remove(String key) {
            // remove is applied at once, like the puts.
            preferences.edit().remove(key).apply();
        }

        @Override
        public boolean getBoolean(String key, boolean defaultValue) {
            return preferences.getBoolean(key, defaultValue);
        }

        @Override
        public PreferenceStore putBoolean(String key, boolean value) {
            LibraryPreferences.this.putBoolean(key, value);
            return this;
        }
    }
}
