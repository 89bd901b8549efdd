/*
 * Click listener that closes a balloon menu and runs an action, through
 * NotebookActivity.dismissAndRun.
 */
package com.ixrovel.android.library.activities;

import android.view.View;

import app.popup.BalloonPopupMenu;

/**
 * An entry of the notebook's "add a note" balloon: closes the balloon, then runs the action.
 */
final class MenuActionRunnable implements View.OnClickListener {
    private final BalloonPopupMenu menu;
    private final Runnable action;

    MenuActionRunnable(BalloonPopupMenu menu, Runnable action) {
        this.menu = menu;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        NotebookActivity.dismissAndRun(menu, action);
    }
}
