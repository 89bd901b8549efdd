/*
 * Dialog button listener that runs the reader view's dismissAction through RunnableUtils.safeRun,
 * whichever button was clicked.
 */
package com.ixrovel.android.reader.views;

import android.content.DialogInterface;

import com.ixrovel.util.RunnableUtils;

final class DialogClickListener implements DialogInterface.OnClickListener {

    private final BaseReaderView dialog;

    DialogClickListener(BaseReaderView dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int x) {
        RunnableUtils.safeRun(dialog.dismissAction);
    }
}
