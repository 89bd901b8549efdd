/*
 * Dialog button listener that, on any click, runs whatever Runnable the presenter holds in
 * dialogAction.
 */
package com.ixrovel.android.reader.presenters;

import android.content.DialogInterface;

import com.ixrovel.util.RunnableUtils;

/** Dialog click listener that runs the presenter's dialog action. */
final class DismissClickListener implements DialogInterface.OnClickListener {
    private final ReaderPresenter presenter;

    DismissClickListener(ReaderPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The action is read at click time, not at construction, so a later change to dialogAction
        // takes effect.
        RunnableUtils.run(presenter.dialogAction);
    }
}
