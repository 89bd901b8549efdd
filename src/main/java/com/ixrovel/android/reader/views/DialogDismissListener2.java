/*
 * Dismiss listener that runs the reader view's dismissAction through RunnableUtils.safeRun each
 * time the dialog is dismissed.
 */
package com.ixrovel.android.reader.views;

import android.content.DialogInterface;

import com.ixrovel.util.RunnableUtils;

final class DialogDismissListener2 implements DialogInterface.OnDismissListener {

    private final BaseReaderView dialog;

    DialogDismissListener2(BaseReaderView dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        RunnableUtils.safeRun(dialog.dismissAction);
    }
}
