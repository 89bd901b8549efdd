package com.ixrovel.android.graphics.bitmap;

import android.graphics.Bitmap;

import com.hw.jpaper.platform.drawing.PImage;

/**
 * A page or sketch image held in an Android bitmap.
 */
public class BitmapImage implements PImage {
    public final Bitmap bitmap;

    public BitmapImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Frees the bitmap. */
    public void dispose() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
