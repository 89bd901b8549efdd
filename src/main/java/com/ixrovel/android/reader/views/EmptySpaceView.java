package com.ixrovel.android.reader.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The space beside the page when the notes panel is pinned; it shows the page background bitmap
 * stretched over its bounds, or nothing.
 */
public final class EmptySpaceView extends View {
    private Bitmap bitmap;
    private final Rect bounds = new Rect();

    public EmptySpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, null, bounds, null);
        }
    }
}
