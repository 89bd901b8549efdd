package com.ixrovel.android.reader.activities;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Notifies the activity on every image move, whatever the position or scale.
 */
final class ImageOverlayTouchListener implements ImageViewTouch.d_2 {

    private final ImageOverlayActivity activity;

    @Override
    public final void a(int position, int mScale) {
        this.activity.onImageMoved();
    }

    ImageOverlayTouchListener(ImageOverlayActivity imageOverlayActivity) {
        this.activity = imageOverlayActivity;
    }
}
