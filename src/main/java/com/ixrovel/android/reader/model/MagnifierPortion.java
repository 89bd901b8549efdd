/*
 * A BitmapPortion, a bitmap with its bounds, kept as its own type for the selection magnifier; it
 * adds nothing to its parent.
 */
package com.ixrovel.android.reader.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

/** The part of the page the selection magnifier shows. */
public final class MagnifierPortion extends BitmapPortion {

    public MagnifierPortion(Bitmap bitmap, Rect bounds) {
        super(bitmap, bounds);
    }
}
