/*
 * Sends one analytics event with category, action, label and value through the application's
 * global tracker. Analytics is started first when needed, and nothing is sent if analytics is
 * still absent. Any exception while getting the tracker or sending is logged and not rethrown.
 */
package com.ixrovel.android.library;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixrovel.android.analytics.AnalyticsManager;

import logging.core.Logger;

final class TrackEventTask implements Runnable {
    private final BookariApplication app;
    private final String category;
    private final String action;
    private final String label;
    private final int value;

    @Override public final void run() {
        this.app.startAnalyticsIfNeeded();
        // If analytics is still null after the start attempt, the event is dropped without
        // logging.
        if (this.app.analytics == null) return;

        // The catch keeps a tracker failure from propagating out of run to the code that executes
        // this task.
        try {
            Tracker tracker = this.app.analytics.getTracker(AnalyticsManager.TrackerName.GLOBAL_TRACKER);
            Logger.debug("trackEvent[" + tracker + "]: c:" + this.category + ", a:" + this.action + ", l:" + this.label + ", v:" + this.value);
            tracker.send(new HitBuilders.EventBuilder()
                    .setAction(this.action)
                    .setCategory(this.category)
                    .setLabel(this.label)
                    .setValue(this.value)
                    .build());
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    TrackEventTask(BookariApplication app, String category, String action, String label, int value) {
        this.app = app;
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
    }
}
