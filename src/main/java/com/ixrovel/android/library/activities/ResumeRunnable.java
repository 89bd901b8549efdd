/*
 * Runnable that asks the notebook to refresh its data if needed, through refreshDataIfNeeded.
 */
package com.ixrovel.android.library.activities;

/**
 * The notebook's resume work, once the application is initialized: lists the notes again if
 * something changed them meanwhile.
 */
final class ResumeRunnable implements Runnable {
    private final NotebookActivity activity;

    ResumeRunnable(NotebookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshDataIfNeeded();
    }
}
