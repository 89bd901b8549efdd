/*
 * Adds a hook that runs on the calling thread before the inherited execute starts the load.
 */
package com.ixrovel.android.utils;

import com.ixrovel.android.library.util.ActivityWrapper;

/**
 * Loads a list away from the main thread, with a step on the main thread before the load starts
 * ({@link #onPreExecute}), for instance to clear the list shown.
 *
 * @param <T> the result type
 */
public abstract class AsyncListLoader<T> extends ObservableAction<T> {

    /** Runs on the calling thread just before the load starts. */
    protected void onPreExecute(ActivityWrapper host) {
    }

    @Override
    public void execute(ActivityWrapper host) {
        // The hook runs before super.execute, so whatever it sets up is in place when the load
        // begins.
        onPreExecute(host);
        super.execute(host);
    }
}
