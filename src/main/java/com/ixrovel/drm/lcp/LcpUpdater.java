/*
 * Hands a publication link to ActivityUtils.openUrl, so the user can fetch the new version.
 */
package com.ixrovel.drm.lcp;

import android.app.Activity;

import com.ixrovel.android.utils.ActivityUtils;

/**
 * Opens the link of a publication's new version, where the user downloads it again.
 */
public final class LcpUpdater {

    public static void open(Activity activity, String link) {
        ActivityUtils.openUrl(link, activity);
    }

    private LcpUpdater() {
    }
}
