/*
 * Routes the dialog's positive button to onPositiveClicked, which reports the selected items and
 * the sync choice to the panel callback.
 */
package com.ixrovel.android.library.view;

import android.content.DialogInterface;

final class DialogPositiveListener implements DialogInterface.OnClickListener {

    private final DialogListPanel dialogPanel;

    DialogPositiveListener(DialogListPanel dialogPanel) {
        this.dialogPanel = dialogPanel;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialogPanel.onPositiveClicked();
    }

}
