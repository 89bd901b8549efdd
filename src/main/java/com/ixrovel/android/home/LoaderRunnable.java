/*
 * Deferred job that starts an OPDS feed load for the home activity. The URL and the force-refresh
 * flag are captured at construction, so the load can run later on whatever thread runs this job.
 */
package com.ixrovel.android.home;

import com.ixrovel.android.opds.utils.OpdsLoaderTask;

final class LoaderRunnable implements Runnable {
    private final HomeActivity activity;
    private final String url;
    private final boolean forceRefresh;

    LoaderRunnable(HomeActivity activite, String urlFeed, boolean forcerRafraichissement) {
        activity = activite;
        url = urlFeed;
        forceRefresh = forcerRafraichissement;
    }

    @Override
    public final void run() {
        HomeActivity activity = this.activity;
        String url = this.url;
        boolean forceRefresh = this.forceRefresh;

        // The new task is stored on the activity before load() is called, so the activity holds
        // the current loader while it runs.
        activity.loaderTask = new OpdsLoaderTask(url, forceRefresh, activity, activity.emptyListController, null, activity.opdsFeedService, activity, false);
        activity.loaderTask.load();
    }
}
