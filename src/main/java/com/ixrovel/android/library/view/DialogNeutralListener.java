/*
 * Routes the dialog's neutral button to the panel's onNeutralClicked, which reports a close to the
 * callback. Which button fired is ignored.
 */
package com.ixrovel.android.library.view;

import android.content.DialogInterface;

final class DialogNeutralListener implements DialogInterface.OnClickListener {

    private final DialogListPanel dialogPanel;

    DialogNeutralListener(DialogListPanel dialogPanel) {
        this.dialogPanel = dialogPanel;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialogPanel.onNeutralClicked();
    }

}
