/*
 * Click listener for the panel's child views. It passes the clicked view and a fresh set copied
 * from the current selection to the panel's selection listener, and does nothing when none is set.
 */
package com.ixrovel.android.library.view;

import android.view.View;

import java.util.HashSet;

final class ItemClickListener implements View.OnClickListener {

    private final ListPanel panel;

    @Override
    public final void onClick(View view) {
        ListPanel panel1 = panel;
        if (panel1.selectionListener != null) {
            panel1.selectionListener.onClick(view, new HashSet<>(panel1.selection.getSelectedItems()));
        }
    }

    ItemClickListener(ListPanel panel) {
        this.panel = panel;
    }

}
