/*
 * Initializes each DRM provider returned by the application's DRM manager, then registers an
 * activity lifecycle callback object. When an activity is supplied, its creation event is passed
 * to that object by hand.
 */
package com.ixrovel.android.library;

import android.app.Activity;

import com.ixrovel.drm.DrmManager;
import com.ixrovel.drm.DrmProvider;
import com.ixrovel.drm.NoDrmProvider;

import logging.core.Logger;

final class DrmInitTask implements Runnable {
    private final BookariApplication app;
    private final Activity activity;

    @Override public final void run() {
        BookariApplication app = this.app;
        Activity activity = this.activity;
        DrmManager drmManager = app.getDrmManager();
        // The no-DRM provider is assigned before the loop, so the manager already holds it while
        // the providers are initialized.
        drmManager.noDrmProvider = new NoDrmProvider(app);
        for (DrmProvider provider : drmManager.getProviders()) {
            Logger.info("initialize DrmSystem: " + provider.drm + ", " + provider);
            provider.initialize(app);
        }

        final AppLifecycleCallbacks pokerService = new AppLifecycleCallbacks(app);
        app.registerActivityLifecycleCallbacks(pokerService);

        // The callbacks are registered after this activity was created, so its creation is
        // forwarded by hand. A null activity skips this step.
        if (activity != null) {
            pokerService.onActivityCreated(activity, null);
        }
    }

    DrmInitTask(BookariApplication app, Activity activity) {
        this.app = app;
        this.activity = activity;
    }
}
