/*
 * Forwards to BitmapUtils.drawRegion and drops its result, so a missing or recycled bitmap is
 * simply not drawn.
 */
package com.ixrovel.android.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Canvas drawing helpers.
 */
public final class CanvasUtils {

    private CanvasUtils() {
    }

    /** Draws part of the bitmap into the destination; a missing or recycled bitmap is skipped. */
    public static void drawBitmap(Canvas canvas, Bitmap bitmap, Rect source, Rect destination, Paint paint) {
        BitmapUtils.drawRegion(canvas, bitmap, source, destination, paint);
    }
}
