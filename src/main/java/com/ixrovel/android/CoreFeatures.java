/*
 * Instance methods give fixed answers that a subclass may override; the static isCloudEnabled
 * instead forwards to FeatureFlags.libraryFeatures, so overriding here cannot change it.
 */
package com.ixrovel.android;

/**
 * The core features of the edition in use ({@link FeatureFlags#coreFeatures}); a branding may
 * install a subclass with other answers.
 */
public class CoreFeatures {

    /** Cloud features follow the library feature set in use. */
    public static boolean isCloudEnabled() {
        // Because it is static, it reads whichever LibraryFeatureSet FeatureFlags holds at call
        // time, not an instance of this class.
        return FeatureFlags.libraryFeatures.isCloudEnabled();
    }

    public boolean isCoreEnabled() {
        return true;
    }

    public boolean isLibraryEnabled() {
        return true;
    }

    /** The store is off by default. */
    public boolean isStoreEnabled() {
        return false;
    }

    /** Dropbox access. */
    public boolean isEnabled() {
        return true;
    }

    public boolean isLexiconEnabled() {
        return true;
    }

    public boolean isSyncEnabled() {
        return true;
    }

    public boolean hideOpdsCatalogs() {
        return false;
    }
}
