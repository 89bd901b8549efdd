/*
 * Wraps an Android Bitmap as the drawing library's PImage. Its size comes from the bitmap, and
 * getGraphics draws other images into it through a Canvas.
 */
package com.ixrovel.android.graphics.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.hw.jpaper.platform.drawing.PImage;

/**
 * A page or sketch image held in an Android bitmap.
 */
public class BitmapImage implements PImage {
    public final Bitmap bitmap;

    public BitmapImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    /** Draws other bitmap images into this one. */
    @Override
    public Graphics getGraphics() {
        final Canvas canvas = new Canvas(bitmap);
        // Copies the source rectangle (sx1,sy1)-(sx2,sy2) into the destination rectangle
        // (dx1,dy1)-(dx2,dy2), scaling as needed; the image passed in must be a BitmapImage, or
        // the cast throws.
        return (image, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2) -> canvas.drawBitmap(((BitmapImage) image).bitmap,
                new Rect(sx1, sy1, sx2, sy2), new Rect(dx1, dy1, dx2, dy2), null);
    }

    /** Frees the bitmap. */
    @Override
    public void dispose() {
        // A second call does nothing, because a recycled bitmap is skipped.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
