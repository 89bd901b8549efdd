/*
 * Thin delegating PreferenceStore: every method forwards to the wrapped store, and the write
 * methods return this so several writes can be chained. put, get and setBoolean do the same as
 * putString, getString and putBoolean.
 */
package com.ixrovel.cloud.preferences;

import com.ixrovel.settings.PreferenceStore;

/**
 * The app's stored settings as the cloud code reads and writes them: a PreferenceStore with the
 * short forms put/get/setBoolean the cloud callers use.
 */
public final class PreferencesService implements PreferenceStore {
    /**
     * The only state; every read and write goes straight to this store.
     */
    private final PreferenceStore store;

    public PreferencesService(PreferenceStore store) {
        this.store = store;
    }

    public PreferencesService put(String key, String value) {
        store.putString(key, value);
        return this;
    }

    public String get(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    public PreferencesService setBoolean(String key, boolean value) {
        store.putBoolean(key, value);
        return this;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return store.getInt(key, defaultValue);
    }

    /**
     * The return types are narrowed to PreferencesService through covariant overrides, so chained
     * calls keep access to the short forms.
     */
    @Override
    public PreferencesService putInt(String key, int value) {
        store.putInt(key, value);
        return this;
    }

    @Override
    public long getLong(String key, int defaultValue) {
        // The default parameter is an int, as the overridden method declares, and it is passed on
        // unchanged.
        return store.getLong(key, defaultValue);
    }

    @Override
    public PreferencesService putLong(String key, long value) {
        store.putLong(key, value);
        return this;
    }

    @Override
    public String getString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    @Override
    public PreferencesService putString(String key, String value) {
        store.putString(key, value);
        return this;
    }

    @Override
    public void remove(String key) {
        store.remove(key);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return store.getBoolean(key, defaultValue);
    }

    @Override
    public PreferencesService putBoolean(String key, boolean value) {
        store.putBoolean(key, value);
        return this;
    }
}
