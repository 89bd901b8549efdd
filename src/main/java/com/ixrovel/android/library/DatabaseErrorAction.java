/*
 * Runnable that finishes the given activity; it is created through forActivity, since the
 * constructor is private.
 */
package com.ixrovel.android.library;

import android.app.Activity;

/**
 * Closes the screen once the database error was shown: the app can't go on without its database.
 */
final class DatabaseErrorAction implements Runnable {
    private final Activity activity;

    private DatabaseErrorAction(Activity activity) {
        this.activity = activity;
    }

    static Runnable forActivity(Activity activity) {
        return new DatabaseErrorAction(activity);
    }

    @Override
    public final void run() {
        activity.finish();
    }
}
