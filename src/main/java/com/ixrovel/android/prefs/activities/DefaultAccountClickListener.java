/*
 * Tap handler for a row's default radio button. It calls the holder's deactivate, which makes that
 * row's activation the default when the manager allows it.
 */
package com.ixrovel.android.prefs.activities;

import android.view.View;

final class DefaultAccountClickListener implements View.OnClickListener {
    private final DrmActivationsAdapter.DrmAccountViewHolder holder;

    @Override
    public final void onClick(View view) {
        this.holder.deactivate();
    }

    DefaultAccountClickListener(DrmActivationsAdapter.DrmAccountViewHolder holder) {
        this.holder = holder;
    }
}
