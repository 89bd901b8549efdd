/*
 * Caches the sync flag taken from the core features.
 */
package com.ixrovel.android;

/**
 * Reader features of the edition in use ({@link FeatureFlags#readerFeatures}).
 */
public class ReaderFeatureSet {
    /**
     * Stays true until refresh is first called; refresh must run after FeatureFlags.coreFeatures
     * is set, since it reads whatever object is there.
     */
    private boolean syncEnabled = true;

    /** Reads the sync state again from the core features in use. */
    public void refresh() {
        syncEnabled = FeatureFlags.coreFeatures.isSyncEnabled();
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public boolean hasAutomaticImport() {
        return true;
    }

    public boolean isSeriesEnabled() {
        return true;
    }
}
