/*
 * Dialog button listener that asks the reader view to dismiss the clicked dialog's alert,
 * whichever button was pressed.
 */
package com.ixrovel.android.reader.views;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnClickListener {

    private final BaseReaderView dialog;

    DialogCancelListener3(BaseReaderView dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int x) {
        this.dialog.dismissAlert(dialogInterface);
    }

}
