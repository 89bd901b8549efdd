package com.ixrovel.android.reader.activities;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Tells the activity the image was tapped (imagezoom 2.3.0 reports no moves to a listener).
 */
final class ImageOverlayTouchListener implements ImageViewTouch.OnImageViewTouchSingleTapListener {

    private final ImageOverlayActivity activity;

    @Override
    public final void onSingleTapConfirmed() {
        this.activity.onImageMoved();
    }

    ImageOverlayTouchListener(ImageOverlayActivity imageOverlayActivity) {
        this.activity = imageOverlayActivity;
    }
}
