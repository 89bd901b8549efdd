/*
 * Typed key-value preference access in which each getter takes a fallback value and each put
 * returns the store, so writes can be chained.
 */
package com.ixrovel.settings;

public interface PreferenceStore
{
    int getInt(String key, int defaultValue);

    PreferenceStore putInt(String key, int value);

    long getLong(String key, int defaultValue);

    PreferenceStore putLong(String key, long value);

    String getString(String key, String defaultValue);

    PreferenceStore putString(String key, String value);

    void remove(String key);

    boolean getBoolean(String key, boolean defaultValue);

    PreferenceStore putBoolean(String key, boolean value);
}
