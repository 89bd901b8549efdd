/*
 * Cancel handler of the licence dialog: a back press or other cancel closes the splash activity,
 * as rejecting does.
 */
package com.ixrovel.android;

import android.content.DialogInterface;

final class EulaCancelListener implements DialogInterface.OnCancelListener {
    private final EulaPresenter presenter;

    EulaCancelListener(EulaPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.presenter.activity.finish();
    }
}
