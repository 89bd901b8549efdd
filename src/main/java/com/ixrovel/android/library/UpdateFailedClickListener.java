/*
 * Dialog button handler that only dismisses the dialog; it holds no state, so one shared INSTANCE
 * serves every dialog.
 */
package com.ixrovel.android.library;

import android.content.DialogInterface;

/**
 * OK of the "updating the database failed" dialog: closes it (one shared instance, it holds no
 * screen).
 */
final class UpdateFailedClickListener implements DialogInterface.OnClickListener {
    static final UpdateFailedClickListener INSTANCE = new UpdateFailedClickListener();

    private UpdateFailedClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
