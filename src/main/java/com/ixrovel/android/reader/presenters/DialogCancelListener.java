/*
 * When a dialog is cancelled, this runs the ReaderPresenter's afterDialogAction through
 * RunnableUtils.run. The field is read at cancel time, not when the listener is built.
 */
package com.ixrovel.android.reader.presenters;

import android.content.DialogInterface;

import com.ixrovel.util.RunnableUtils;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    private final ReaderPresenter presenter;

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        RunnableUtils.run(presenter.afterDialogAction);
    }

    DialogCancelListener(ReaderPresenter readerPresenter) {
        presenter = readerPresenter;
    }
}
