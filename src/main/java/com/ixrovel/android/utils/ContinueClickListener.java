/*
 * Dialog click listener that runs the given action and then dismisses the dialog, whichever button
 * was pressed.
 */
package com.ixrovel.android.utils;

import android.content.DialogInterface;

/**
 * Dialog button that runs an action, then closes the dialog.
 */
public final class ContinueClickListener implements DialogInterface.OnClickListener {
    private final Runnable action;

    public ContinueClickListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        action.run();
        dialog.dismiss();
    }
}
