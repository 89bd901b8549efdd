/*
 * Custom layout that lets the user draw with a finger on a child SurfaceView. Touches build a
 * smoothed Android Path for display and, in parallel, a Path2 of sampled points that is recorded
 * into a Page. Each stroke is drawn live through the surface, then committed on release into an
 * offscreen bitmap that onDraw paints beneath the live stroke. init() must run once the layout has
 * a non-zero size and contains the drawing area, since it creates the bitmap at the current width
 * and height and attaches the touch listener.
 */
package com.ixrovel.android.notes.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.hw.jpaper.ArgbColor;
import com.hw.jpaper.store.page.Page;
import com.hw.jpaper.store.page.Path2;
import com.hw.jpaper.store.page.StrokePoint;
import com.ixrovel.assimil.de.en_uk.german.R;

public class DrawNoteView extends LinearLayout implements View.OnTouchListener {

    private SurfaceView surfaceView;

    /**
     * Stroke in progress; it is reset on each press and after each release.
     */
    private Paint paint;
    private Path path;
    /**
     * Last point accepted into the stroke, used as the control point for the next curve segment.
     */
    private float lastX, lastY;
    private int strokeWidth;

    /**
     * Non-null only between a press and its release.
     */
    private Path2 glyphPath;
    /**
     * Collects every finished stroke as point data.
     */
    private Page glyphRecorder;

    private int color;

    private Paint bitmapPaint;
    /**
     * Holds all committed strokes; canvas draws into it.
     */
    private Bitmap bitmap;
    private Canvas canvas;

    public DrawNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawNoteView(Context context) {
        super(context);
    }

    public void init() {
        // Default stroke is 12 px wide and opaque black.
        strokeWidth = 12;
        color = 0xFF000000;

        surfaceView = (SurfaceView) findViewById(R.id.notebook_draw_note_drawing_area);
        surfaceView.setOnTouchListener(this);

        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        path = new Path();
        glyphRecorder = new Page();

        bitmapPaint = new Paint(Paint.DITHER_FLAG) ;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onAttachedToWindow()     {
        super.onAttachedToWindow();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    /**
     * Layers are painted back to front: background fill, committed strokes from the bitmap, then
     * the live stroke on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Log.i("DrawNoteView", "OnDraw");
        color = -5592406;
        canvas.drawColor(color);

        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.drawPath(path, paint);
        canvas.drawRect(100, 100, 20, 20, paint);
    }

    public void beginGlyphPath() {
        Log.i("DrawNoteView", "beginGlyphPath");
        glyphPath = new Path2();
        // The recorded path takes the current width, so a width change applies from the next
        // stroke.
        glyphPath.strokeWidth = strokeWidth;
        glyphPath.colour = new ArgbColor(-5592406);
    }

    public void addPosition(float x, float y, float pressure, long timestamp) {

        Log.i("DrawNoteView", "addPosition: " + x + "; " + y);

        // Coordinates are truncated to whole pixels for the record, e.g. 10.7 becomes 10.
        StrokePoint sp = new StrokePoint((int) x, (int) y, pressure, timestamp);

        glyphPath.addPoint(sp);
    }

    public void endGlyphPath() {
        Log.i("DrawNoteView", "endGlyphPath");
        glyphRecorder.addPath(glyphPath);
        // Clearing the reference ends the stroke; the finished Path2 now lives only in the Page.
        glyphPath = null;
    }

    /**
     * Draws this view onto the surface's locked canvas and posts it; unlocking only runs when a
     * canvas was obtained.
     */
    private void drawOnSurface() {
        Canvas surfaceCanvas = null;
        try {
            surfaceCanvas = surfaceView.getHolder().lockCanvas();
            draw(surfaceCanvas);
        } finally {
            if (surfaceCanvas != null) {
                surfaceView.getHolder().unlockCanvasAndPost(surfaceCanvas);
            }
        }
    }

    public void init(Activity context) {}

    /**
     * Returns true for every event so the rest of the gesture keeps arriving here.
     */
    private boolean handleTouch(MotionEvent event) {
        Log.i("DrawNoteView", "onTouch, event = " + event);

        Log.i("DrawNoteView", "onTouch, event.getAction() = " + event.getAction());
        float eventX = event.getX();
        float eventY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i("DrawNoteView", "onTouch, ACTION_DOWN");
                path.reset();
                path.moveTo(eventX, eventY);
                lastX = eventX;
                lastY = eventY;

                beginGlyphPath();

                drawOnSurface();
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i("DrawNoteView", "onTouch, ACTION_MOVE");

                // Either axis can pass the threshold: dx 3, dy 5 is accepted, while dx 3, dy 3 is
                // dropped and the last point stays.
                float dx = Math.abs(eventX - lastX);
                float dy = Math.abs(eventY - lastY);

                // only record moves of at least 4 pixels
                if (dx >= 4 || dy >= 4) {
                    // The curve ends at the midpoint with the last point as control, which smooths
                    // the line; e.g. last (0,0) and touch (10,4) give control (0,0) and end (5,2).
                    float x1 = (lastX + eventX) / 2;
                    float y1 = (lastY + eventY) / 2;
                    path.quadTo(lastX, lastY, x1, y1);

                    lastX = eventX;
                    lastY = eventY;

                    // Pressure is fixed at 1 with wall-clock time; the press point itself is never
                    // recorded, only accepted moves.
                    addPosition(eventX, eventY, 1, System.currentTimeMillis());
                }

                // The surface is redrawn on every move, even when the point was dropped.
                drawOnSurface();
                break;
            case MotionEvent.ACTION_UP:
                Log.i("DrawNoteView", "onTouch, ACTION_UP");

                // The path is closed at the last accepted point and drawn into the bitmap canvas
                // before being reset, which commits the stroke.
                path.lineTo(lastX, lastY);
                canvas.drawPath(path, paint);
                path.reset();

                endGlyphPath();

                drawOnSurface();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.i("DrawNoteView", "onTouchEvent");

        return handleTouch(event);
    }

}
