/*
 * Records one analytics screen view for a page, and runs on the io scheduler from trackPageView.
 * It first lets the application start analytics if that has not happened, and sends nothing when
 * analytics remains unavailable. The screen name is built from the library model's app code and
 * the page name; any failure while sending is logged and dropped.
 */
package com.ixrovel.android.library;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixrovel.android.analytics.AnalyticsManager;

import logging.core.Logger;

final class PageViewTracker implements Runnable {

    private final BookariApplication app;

    private final String pageName;

    @Override
    public final void run() {
        BookariApplication app = this.app;

        String pageName = this.pageName;

        app.startAnalyticsIfNeeded();

        if (app.analytics != null) {
            try {
                AnalyticsManager analytics = app.analytics;
                // For example, app code "abc" and page "Library" give "/abc/Library". The log line
                // adds one more leading slash.
                String hitUrl = "/" + app.libraryModel.appCode + "/" + pageName;
                Tracker tracker = analytics.getTracker(AnalyticsManager.TrackerName.GLOBAL_TRACKER);
                Logger.info("trackPageView[" + tracker + "]: /" + hitUrl);
                tracker.setScreenName(hitUrl);
                tracker.send(new HitBuilders.AppViewBuilder().build());
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
    }

    PageViewTracker(BookariApplication app, String pageName) {
        this.app = app;
        this.pageName = pageName;
    }
}
