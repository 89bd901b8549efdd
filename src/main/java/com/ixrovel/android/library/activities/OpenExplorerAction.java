/*
 * Runnable that opens the multi-source file explorer through launchUniqueActivity once it runs.
 */
package com.ixrovel.android.library.activities;

import com.ixrovel.android.explorer.FileExplorerActivityMultiSources;

/**
 * Opens the file explorer once the storage access was granted.
 */
final class OpenExplorerAction implements Runnable {
    private final MnoActivity activity;

    OpenExplorerAction(MnoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.launchUniqueActivity(FileExplorerActivityMultiSources.class);
    }
}
