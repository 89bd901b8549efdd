/*
 * Resume work of the partner store, run once the app is ready: resumes its web view when one
 * exists and registers its stop receiver again.
 */
package com.ixrovel.android.library.activities;

/**
 * Back on the partner store: its web page and the "stop" receiver of failed downloads run again.
 */
final class OnResumeRunnable implements Runnable {
    private final PartnerBookstoreActivity activity;

    OnResumeRunnable(PartnerBookstoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The web view may not have been created, so it is resumed only when present.
        if (activity.webView != null) {
            activity.webView.onResume();
        }
        activity.stopReceiver.register();
    }
}
