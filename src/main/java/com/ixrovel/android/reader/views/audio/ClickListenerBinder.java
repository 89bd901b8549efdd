/*
 * Makes the owning control view the click listener of each image view it is applied to.
 */
package com.ixrovel.android.reader.views.audio;

import android.widget.ImageView;

final class ClickListenerBinder implements AudioControlView.ImageViewAction {
    private final AudioControlView owner;

    ClickListenerBinder(AudioControlView owner) {
        this.owner = owner;
    }

    @Override
    public void apply(ImageView imageView) {
        imageView.setOnClickListener(owner);
    }
}
