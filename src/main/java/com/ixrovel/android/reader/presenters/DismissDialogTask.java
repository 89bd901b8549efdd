/*
 * Runnable that dismisses the dialog stored in a shared DialogHolder, through the theme
 * presenter's activity host.
 */
package com.ixrovel.android.reader.presenters;

import com.ixrovel.android.utils.DialogUtils;

final class DismissDialogTask implements Runnable {

    private final ThemePresenter presenter;
    private final ThemePresenter.DialogHolder holder;

    DismissDialogTask(ThemePresenter presenter, ThemePresenter.DialogHolder holder) {
        this.presenter = presenter;
        this.holder = holder;
    }

    @Override
    public void run() {
        // The holder is read when the task runs, so it dismisses whatever dialog
        // ShowApplyingDialogTask has stored by then.
        DialogUtils.dismissDialog(presenter.getActivityHost(), holder.dialog);
    }
}
