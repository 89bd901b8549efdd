/*
 * All three answers are fixed to true; a subclass installed in FeatureFlags may change them.
 */
package com.ixrovel.android;

/**
 * Library features of the edition in use ({@link FeatureFlags#libraryFeatures}).
 */
public class LibraryFeatureSet {

    public boolean isCloudEnabled() {
        return true;
    }

    public boolean isGesturesEnabled() {
        return true;
    }

    public boolean isKeysEnabled() {
        return true;
    }
}
