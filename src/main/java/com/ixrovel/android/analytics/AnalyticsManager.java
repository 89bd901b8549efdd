/*
 * Holds one Google Analytics tracker per TrackerName. Each tracker is created on first request and
 * cached in an EnumMap, so later calls reuse it, and every one is built from the edition's
 * appCode.
 */
package com.ixrovel.android.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ixrovel.android.library.model.Book2;

import java.util.EnumMap;
import java.util.Map;

/**
 * The analytics trackers of the app, made on first use; started only when the user allows the
 * collection of personal data (BookariApplication.startAnalytics).
 */
public final class AnalyticsManager {
    /**
     * The trackers the app sends to.
     */
    public enum TrackerName {
        GLOBAL_TRACKER
    }

    public final Context context;
    /**
     * Filled lazily by getTracker, with one entry per TrackerName.
     */
    public final Map<TrackerName, Tracker> trackers = new EnumMap<>(TrackerName.class);
    private final Book2 edition;

    public AnalyticsManager(final Context context, final Book2 edition) {
        this.context = context;
        this.edition = edition;
    }

    /**
     * @return the tracker, made for this edition (its code) on first use
     */
    public synchronized Tracker getTracker(final TrackerName name) {
        // Because the method is synchronized, this lookup and the put below act as one step, so
        // concurrent first calls create one tracker rather than two.
        Tracker tracker = trackers.get(name);
        if (tracker == null) {
            // The tracker is built from the edition's appCode; the TrackerName only picks the
            // cache slot.
            tracker = GoogleAnalytics.getInstance(context).newTracker(edition.appCode);
            trackers.put(name, tracker);
        }
        return tracker;
    }
}
