/*
 * Dialog click handler that sends the current account's token through SyncTokenSender on the
 * positive button only; every other button does nothing.
 */
package com.ixrovel.android.popups;

import android.content.DialogInterface;

import com.ixrovel.android.library.activities.MnoActivity;

public final class SyncTokenClickListener implements DialogInterface.OnClickListener {
    private final MnoActivity activity;

    public SyncTokenClickListener(MnoActivity activity2) {
        this.activity = activity2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        MnoActivity mnoActivity = this.activity;
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The stored MnoActivity is passed where an ActivityWrapper is expected, so it
                // must be one.
                SyncTokenSender.sendAccountToken(mnoActivity);
                return;
            default:
                return;
        }
    }
}
