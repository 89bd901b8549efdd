/*
 * Edition switches: cloud support follows CoreFeatures, while notes and drawn notes are always
 * reported as supported.
 */
package com.ixrovel.android.features;

import com.ixrovel.android.CoreFeatures;

/**
 * Reader features that depend on the edition.
 */
public final class Features {

    private Features() {
    }

    public static boolean supportsCloud() {
        return CoreFeatures.isCloudEnabled();
    }

    public static boolean supportsNotes() {
        return true;
    }

    public static boolean supportsDrawNotes() {
        return true;
    }
}
