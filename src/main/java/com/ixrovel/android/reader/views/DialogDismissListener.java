/*
 * Dialog button handler that passes the clicked dialog to its owner's dismissDialog, whichever
 * button fired.
 */
package com.ixrovel.android.reader.views;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    private final BaseReaderView owner;

    DialogDismissListener(BaseReaderView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.dismissDialog(dialog);
    }
}
