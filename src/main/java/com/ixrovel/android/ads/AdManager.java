/*
 * Hides a banner view instead of loading an ad. The class has no instances, only the static
 * loadBanner.
 */
package com.ixrovel.android.ads;

import android.view.View;

import com.google.android.gms.ads.AdView;

/**
 * Stand-in for the banner ads (Google Mobile Ads can't be had): no ad is ever loaded, so the
 * banner's place is hidden.
 */
public final class AdManager {
    private AdManager() {
    }

    /** Hides the banner (a screen without one passes null). */
    public static void loadBanner(AdView adView) {
        if (adView != null) {
            // GONE, unlike INVISIBLE, also frees the layout space the banner would take.
            adView.setVisibility(View.GONE);
        }
    }
}
