/*
 * A shared click listener for dialog buttons that cancels the dialog, so the dialog's cancel
 * listener runs if one is set.
 */
package com.ixrovel.android.reader.views;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    static final DialogInterface.OnClickListener INSTANCE = new CancelDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private CancelDialogListener() {
    }
}
