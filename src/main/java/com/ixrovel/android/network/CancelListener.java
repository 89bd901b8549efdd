/*
 * Provides one shared click listener that cancels the dialog whose button was clicked.
 */
package com.ixrovel.android.network;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
    /**
     * The listener holds no state, so a single instance serves every dialog.
     */
    static final DialogInterface.OnClickListener CANCEL = new CancelListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // cancel, rather than dismiss, also fires any cancel listener set on the dialog.
        dialogInterface.cancel();
    }

    private CancelListener() {
    }
}
