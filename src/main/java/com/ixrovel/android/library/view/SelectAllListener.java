/*
 * Handles taps on the select-all checkbox. The box's state after the tap chooses between selecting
 * every item and clearing the selection, and the adapter redraws either way. The clicked view must
 * be a CheckBox.
 */
package com.ixrovel.android.library.view;

import android.view.View;
import android.widget.CheckBox;

final class SelectAllListener implements View.OnClickListener {

    private final ListPanel panel;

    @Override
    public final void onClick(View view) {
        ListPanel panel = this.panel;
        if (((CheckBox) view).isChecked()) {
            panel.selection.selectAll();
        } else {
            panel.selection.clearSelection();
        }

        panel.adapter.notifyDataSetChanged();
    }

    SelectAllListener(ListPanel panel) {
        this.panel = panel;
    }

}
