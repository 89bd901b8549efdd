/*
 * Click handler for the crop confirmation's Cancel button; it only hides the owning view and
 * stores no margins.
 */
package com.ixrovel.android.reader.views;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private final CropConfirmView owner;

    @Override
    public final void onClick(View view) {
        owner.hide();
    }

    CancelClickListener(CropConfirmView owner) {
        this.owner = owner;
    }
}
