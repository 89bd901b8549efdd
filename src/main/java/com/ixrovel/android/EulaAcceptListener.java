/*
 * Positive-button handler of the licence dialog: stores acceptance in the presenter's preferences,
 * then lets the splash activity move on.
 */
package com.ixrovel.android;

import android.content.DialogInterface;

final class EulaAcceptListener implements DialogInterface.OnClickListener {
    private final EulaPresenter presenter;

    EulaAcceptListener(EulaPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EulaPresenter eulaPresenter = this.presenter;
        // prefs is filled by the background loader; while it is null acceptance isn't stored, yet
        // the user still proceeds.
        if (eulaPresenter.prefs != null) {
            eulaPresenter.prefs.edit().putBoolean("eula.accepted", true).apply();
        }
        eulaPresenter.activity.gotoNext();
    }
}
