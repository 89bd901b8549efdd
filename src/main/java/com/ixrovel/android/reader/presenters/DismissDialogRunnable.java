/*
 * Runnable form of the dialog follow-up: each run invokes the presenter's afterDialogAction, read
 * at run time, through RunnableUtils.run.
 */
package com.ixrovel.android.reader.presenters;

import com.ixrovel.util.RunnableUtils;

final class DismissDialogRunnable implements Runnable {
    private final ReaderPresenter presenter;

    @Override // java.lang.Runnable
    public final void run() {
        RunnableUtils.run(presenter.afterDialogAction);
    }

    DismissDialogRunnable(ReaderPresenter readerPresenter) {
        this.presenter = readerPresenter;
    }
}
