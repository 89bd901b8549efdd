package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * STAND-IN for Google Analytics (Google Play services, not served by any registry): hands out
 * trackers that send nothing.
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(final Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(final String trackingId) {
        return new Tracker();
    }

    /**
     * Empty here; Google Analytics uses these calls to track activity starts and stops.
     */
    public void reportActivityStart(final Activity activity) {
    }

    public void reportActivityStop(final Activity activity) {
    }
}
