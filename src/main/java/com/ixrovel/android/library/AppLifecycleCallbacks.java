/*
 * Lifecycle callbacks that only log. Creation (with the application's package name), resumption
 * and destruction are written at debug level under each activity's class name; the other events
 * are ignored.
 */
package com.ixrovel.android.library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import logging.core.Logger;

/**
 * Activity lifecycle callbacks of the application, installed once the DRM providers are ready:
 * they log each screen's lifecycle.
 */
final class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Used only for its package name in the creation log.
     */
    private final BookariApplication app;

    AppLifecycleCallbacks(BookariApplication app) {
        this.app = app;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Example: a HomeActivity created in package p logs "created: HomeActivity in p".
        Logger.debug("created: " + activity.getClass().getSimpleName() + " in " + app.getPackageName());
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        Logger.debug("resumed: " + activity.getClass().getSimpleName());
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        Logger.debug("destroyed: " + activity.getClass().getSimpleName());
    }
}
