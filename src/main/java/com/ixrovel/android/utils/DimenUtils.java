/*
 * Converts dp to screen pixels by passing the value to DisplayUtils, which scales by the system
 * display density.
 */
package com.ixrovel.android.utils;

/**
 * Screen density conversions.
 */
public final class DimenUtils {

    private DimenUtils() {
    }

    /** Density-independent pixels to pixels of the screen. */
    public static int dpToPx(int dp) {
        return DisplayUtils.dpToPx(dp);
    }
}
