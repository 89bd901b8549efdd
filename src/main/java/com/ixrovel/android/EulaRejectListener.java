/*
 * Negative-button handler of the licence dialog: declining finishes the splash activity without
 * storing anything.
 */
package com.ixrovel.android;

import android.content.DialogInterface;

final class EulaRejectListener implements DialogInterface.OnClickListener {

    private final EulaPresenter presenter;

    EulaRejectListener(EulaPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.presenter.activity.finish();
    }
}
