/*
 * Extends Path2 so that each point is held twice: as a StrokePoint in the page model and as a
 * segment of an Android Path used for drawing. Points added through addPoint(float, float) go to
 * both, and lastX and lastY carry the previous point between calls. draw renders only the Android
 * path, taking colour and width from the inherited model fields.
 */
package com.ixrovel.android.drawing.glyph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.hw.jpaper.ArgbColor;
import com.hw.jpaper.store.page.Path2;
import com.hw.jpaper.store.page.StrokePoint;
import com.ixrovel.android.utils.DisplayUtils;

/**
 * A sketch stroke: the page model's points (a jpaper path) together with the smoothed Android path
 * that draws them. The width is in dp.
 */
public final class Stroke extends Path2 {
    private final Context context;
    public final Path path = new Path();
    /**
     * The previous point, which becomes the control point of the next quadratic segment.
     */
    public float lastX;
    public float lastY;
    /**
     * A reusable paint overwritten from basePaint on each draw, so the caller's paint keeps its
     * own colour and width.
     */
    private final Paint paint = new Paint();

    public Stroke(Context context) {
        this.context = context;
    }

    public void setColor(int color) {
        // Stored in the inherited colour field, which draw reads.
        colour = new ArgbColor(color);
    }

    /**
     * Records the point and extends the path: the first point starts it, each next one adds a
     * quadratic segment ending half-way to it, so the line stays smooth.
     */
    public void addPoint(float x, float y) {
        // The model gets coordinates truncated to int, pressure fixed at 1 and the current time;
        // the Android path keeps the float values.
        addPoint(new StrokePoint((int) x, (int) y, 1f, System.currentTimeMillis()));
        if (pointCount() == 1) {
            path.moveTo(x, y);
        } else {
            // Example: previous (10,10), new (20,30) gives control point (10,10) and end (15,20),
            // the midpoint, so the path trails the last point by half a step.
            path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
        }
        lastX = x;
        lastY = y;
    }

    /** Draws the path with the given paint's settings, in this stroke's own colour and width. */
    public void draw(Canvas canvas, Paint basePaint) {
        paint.set(basePaint);
        // The OR sets the alpha byte to full, so any alpha in the stored colour is dropped.
        paint.setColor(colour.value | 0xff000000);
        // strokeWidth is held in dp and converted to pixels for this context at every draw.
        paint.setStrokeWidth(DisplayUtils.dpToPx(context, strokeWidth));
        canvas.drawPath(path, paint);
    }
}
