/*
 * Static answers: every view mode and import are always on. Group sharing follows
 * CoreFeatures.isCloudEnabled, which reads FeatureFlags.libraryFeatures at call time, so only that
 * answer can change.
 */
package com.ixrovel.android;

/**
 * Library view modes and reader features that every edition offers.
 */
public final class ReaderFeatures {

    private ReaderFeatures() {
    }

    public static boolean isListViewEnabled() {
        return true;
    }

    public static boolean isGridViewEnabled() {
        return true;
    }

    public static boolean isCoverViewEnabled() {
        return true;
    }

    public static boolean isShelfViewEnabled() {
        return true;
    }

    public static boolean isDetailViewEnabled() {
        return true;
    }

    public static boolean isImportEnabled() {
        return true;
    }

    /** Group sharing needs the cloud. */
    public static boolean isGroupSharingEnabled() {
        return CoreFeatures.isCloudEnabled();
    }
}
