/*
 * Click handler for the crop confirmation's OK button; it applies the crop through the owning
 * view's confirmCrop.
 */
package com.ixrovel.android.reader.views;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
    private final CropConfirmView owner;

    ConfirmClickListener(CropConfirmView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.confirmCrop();
    }
}
