/*
 * Lets ImageOverlayActivity.loadImage be deferred as a Callable: the URI is stored now and the
 * image is loaded only when call() runs, returned untyped.
 */
package com.ixrovel.android.reader.activities;

import android.net.Uri;

import java.util.concurrent.Callable;

final class ImageOverlayLoadCallable implements Callable {

    private final ImageOverlayActivity activity;

    private final Uri uri;

    @Override
    public final Object call() {
        return ImageOverlayActivity.loadImage(this.uri);
    }

    ImageOverlayLoadCallable(ImageOverlayActivity imageOverlayActivity, Uri uri) {
        this.activity = imageOverlayActivity;
        this.uri = uri;
    }
}
