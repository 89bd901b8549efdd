/*
 * Persists the last received cloud revision number under one preference key, reads it back with a
 * default of 0, and removes it on clear.
 */
package com.ixrovel.cloud.data;

import com.ixrovel.settings.PreferenceStore;

/**
 * The sync state kept between runs: the last cloud revision (USN) received. Saved in the app's
 * settings.
 */
public final class CloudDataStore {
    private static final String KEY = "cloudLastUsn";
    private final PreferenceStore settings;

    public CloudDataStore(PreferenceStore settings) {
        this.settings = settings;
    }

    public int getLastUsn() {
        // Gives 0 when never set or after clear.
        return settings.getInt(KEY, 0);
    }

    public void setRevision(int usn) {
        settings.putInt(KEY, usn);
    }

    /** Forgets the state (the next sync starts from revision 0). */
    public void clear() {
        settings.remove(KEY);
    }
}
