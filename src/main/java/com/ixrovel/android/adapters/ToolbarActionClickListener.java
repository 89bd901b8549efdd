/*
 * Click listener for a balloon popup item built by createAction; it dismisses the popup, then runs
 * the item's action through RunnableUtils.
 */
package com.ixrovel.android.adapters;

import android.view.View;

import app.popup.BalloonPopupMenu;
import com.ixrovel.util.RunnableUtils;

final class ToolbarActionClickListener implements View.OnClickListener {
    private final BalloonPopupMenu toolbar;
    private final Runnable action;

    @Override
    public final void onClick(View view) {
        final BalloonPopupMenu toolbar = this.toolbar;
        final Runnable action = this.action;
        // Dismissing first means the popup is gone before the action opens a dialog or throws.
        toolbar.dismiss();
        RunnableUtils.run(action);
    }

    ToolbarActionClickListener(final BalloonPopupMenu toolbar, final Runnable action) {
        this.toolbar = toolbar;
        this.action = action;
    }
}
