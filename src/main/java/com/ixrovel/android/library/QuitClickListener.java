/*
 * Dialog button handler that finishes the manager's activity, then ends the process with status 0,
 * whichever button was pressed.
 */
package com.ixrovel.android.library;

import android.content.DialogInterface;

/**
 * Quit button of the blocked-licence dialog: closes the screen and ends the process.
 */
final class QuitClickListener implements DialogInterface.OnClickListener {
    private final PostInitTasksManager manager;

    QuitClickListener(PostInitTasksManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        manager.activity.finish();
        System.exit(0);
    }
}
