/*
 * Pairs a bitmap with the rectangle of it that is meant; both are fixed at construction.
 */
package com.ixrovel.android.reader.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

/** A part of a page bitmap: the bitmap and the bounds of the part in it. */
public class BitmapPortion {

    public final Bitmap bitmap;
    public final Rect bounds;

    public BitmapPortion(Bitmap bitmap, Rect bounds) {
        this.bitmap = bitmap;
        this.bounds = bounds;
    }
}
