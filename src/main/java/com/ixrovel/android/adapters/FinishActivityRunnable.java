/*
 * Runnable that finishes the activity it was created with; openInLibrary passes one into the
 * intent built by BookIntentFactory.
 */
package com.ixrovel.android.adapters;

import com.ixrovel.android.library.activities.MnoActivity;

final class FinishActivityRunnable implements Runnable {
    private final MnoActivity activity;

    private FinishActivityRunnable(MnoActivity activity) {
        this.activity = activity;
    }

    static Runnable create(MnoActivity activity) {
        return new FinishActivityRunnable(activity);
    }

    @Override
    public final void run() {
        this.activity.finish();
    }
}
