/*
 * Forwards a dialog's cancel event to the panel's onDialogCancelled, which reports a close to the
 * panel callback.
 */
package com.ixrovel.android.library.view;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    private final DialogListPanel dialogPanel;

    DialogCancelListener(DialogListPanel dialogPanel) {
        this.dialogPanel = dialogPanel;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.dialogPanel.onDialogCancelled();
    }

}
