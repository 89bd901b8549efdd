/*
 * Dialog click listener that runs the given action first and then dismisses the dialog, whichever
 * button was pressed.
 */
package com.ixrovel.android.utils;

import android.content.DialogInterface;

/**
 * Dialog button that runs an action, then closes the dialog.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    private final Runnable action;

    public CancelClickListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        action.run();
        dialog.dismiss();
    }
}
