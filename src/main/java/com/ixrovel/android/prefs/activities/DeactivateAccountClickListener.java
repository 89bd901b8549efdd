/*
 * Handles taps on a DRM account row's deactivate button. It reads the holder's activation at click
 * time, so a recycled row passes the activation it was last bound to into deactivateActivation.
 */
package com.ixrovel.android.prefs.activities;

import android.view.View;

final class DeactivateAccountClickListener implements View.OnClickListener {
    private final DrmActivationsAdapter.DrmAccountViewHolder holder;

    @Override
    public final void onClick(View view) {
        DrmActivationsAdapter.DrmAccountViewHolder holder = this.holder;
        holder.getActivity().deactivateActivation(holder.activation, null);
    }

    DeactivateAccountClickListener(DrmActivationsAdapter.DrmAccountViewHolder holder) {
        this.holder = holder;
    }
}
