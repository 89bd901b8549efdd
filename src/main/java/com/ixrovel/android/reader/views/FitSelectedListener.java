/*
 * Applies a fit picked from the balloon menu when it differs from the popup's current one: it
 * stores the fit, refreshes the popup button, closes the menu, saves the fit's name under
 * readerFit and notifies. Picking the current fit again does nothing and keeps the menu open.
 */
package com.ixrovel.android.reader.views;

import android.view.View;

import app.popup.BalloonPopupMenu;

final class FitSelectedListener implements View.OnClickListener {
    private final FitPopup popup;
    private final FitPopup.Fit fit;
    private final BalloonPopupMenu menu;

    @Override
    public final void onClick(View v) {
        FitPopup popup = this.popup;
        FitPopup.Fit fit = this.fit;
        BalloonPopupMenu menu = this.menu;
        if (popup.fit != fit) {
            popup.fit = fit;
            popup.updateButton();
            menu.dismiss();
            popup.preferences.edit().putString("readerFit", popup.fit.name()).apply();
            popup.notifyFitChanged();
        }
    }

    FitSelectedListener(FitPopup popup, FitPopup.Fit fit, BalloonPopupMenu menu) {
        this.popup = popup;
        this.fit = fit;
        this.menu = menu;
    }
}
