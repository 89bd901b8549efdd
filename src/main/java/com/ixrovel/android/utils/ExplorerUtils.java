/*
 * Reads which tab the explorer activity was started on from its launching intent.
 */
package com.ixrovel.android.utils;

import android.app.Activity;

/**
 * Facts about the file explorer screen.
 */
public final class ExplorerUtils {

    private ExplorerUtils() {
    }

    /** True unless the explorer was opened on its Dropbox tab (extra "tab" = "dropbox"). */
    public static boolean isLocalExplorer(Activity activity) {
        // Calling equals on the literal means a missing extra (null) gives true, so it counts as
        // local.
        return !"dropbox".equals(activity.getIntent().getStringExtra("tab"));
    }
}
