/*
 * Closes the LCP error dialog, then finishes the activity behind it, whichever button was pressed.
 */
package com.ixrovel.drm.lcp;

import android.content.DialogInterface;

import com.ixrovel.android.library.util.ActivityWrapper;

/**
 * The LCP error dialog's OK: the book can't be read, so the reader closes.
 */
public final class LcpErrorDialogListener implements DialogInterface.OnClickListener {

    private final ActivityWrapper activity;

    public LcpErrorDialogListener(ActivityWrapper activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button pressed (which) is ignored; the dialog is dismissed before the activity that
        // shows it finishes.
        dialog.dismiss();
        activity.getActivity().finish();
    }
}
