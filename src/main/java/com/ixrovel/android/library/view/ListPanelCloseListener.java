/*
 * Close-button click listener that calls dismissPanel, which dismisses the panel and then reports
 * onClose.
 */
package com.ixrovel.android.library.view;

import android.view.View;

final class ListPanelCloseListener implements View.OnClickListener {

    private final ListPanel panel;

    ListPanelCloseListener(ListPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        this.panel.dismissPanel();
    }

}
