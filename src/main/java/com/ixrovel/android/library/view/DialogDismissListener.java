/*
 * Registered as a cancel listener, it forwards a dialog's cancel event to the panel's
 * onDialogDismissed, which reports a close to the panel callback.
 */
package com.ixrovel.android.library.view;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnCancelListener {

    private final DialogListPanel dialogPanel;

    DialogDismissListener(DialogListPanel dialogPanel) {
        this.dialogPanel = dialogPanel;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.dialogPanel.onDialogDismissed();
    }

}
