/*
 * Handles taps anywhere on a DRM account row by trying to make that row's activation the default.
 */
package com.ixrovel.android.prefs.activities;

import android.view.View;

final class DrmAccountClickListener implements View.OnClickListener {
    private final DrmActivationsAdapter.DrmAccountViewHolder holder;

    @Override
    public final void onClick(View v) {
        DrmActivationsAdapter.DrmAccountViewHolder holder = this.holder;
        // onBindViewHolder makes the radio button non-clickable for the active default account, so
        // tapping that row does nothing here.
        if (holder.defaultCheckBox.isClickable()) {
            holder.deactivate();
        }
    }

    DrmAccountClickListener(DrmActivationsAdapter.DrmAccountViewHolder holder) {
        this.holder = holder;
    }
}
