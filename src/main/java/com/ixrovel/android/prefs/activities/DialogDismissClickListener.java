/*
 * Dialog button handler that passes its stored action and the clicked dialog to
 * ManageDrmAccountsActivity.cancelDialog. The button index is ignored.
 */
package com.ixrovel.android.prefs.activities;

import android.content.DialogInterface;

final class DialogDismissClickListener implements DialogInterface.OnClickListener {
    private final Runnable dismissAction;

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        ManageDrmAccountsActivity.cancelDialog(dismissAction, dialog);
    }

    DialogDismissClickListener(Runnable dismissAction) {
        this.dismissAction = dismissAction;
    }
}
