/*
 * Provides a finger-drawing surface that keeps finished ink on an offscreen bitmap and only the
 * strokes still under a finger in a list. A size change rebuilds the bitmap, paints an optional
 * centred background image over a striped drawable, and replays the Page's paths onto it with
 * drawGlyphModel. onTouchEvent opens a Stroke per pointer on down, extends it on move, and on up
 * burns it into the bitmap through the shared canvas and drops it from the list, so onDraw paints
 * the bitmap plus live strokes. onStop saves the bitmap to a PNG in the cache directory and
 * onRestart reloads it, while backgroundDirty tells the up handler to rebind the canvas first.
 */
package com.ixrovel.android.notes.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.desk.android.sdk.R;
import com.hw.jpaper.store.page.Page;
import com.hw.jpaper.store.page.Path2;
import com.hw.jpaper.store.page.StrokePoint;
import com.ixrovel.android.drawing.glyph.Stroke;
import com.ixrovel.android.utils.DateFormatUtils;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.android.utils.ViewUtils;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DrawingArea extends View {
    private Paint bitmapPaint;
    /**
     * Set on every touch down and cleared by rebuild, so callers can tell whether the user drew
     * since the last rebuild.
     */
    public boolean noteChanged;
    /**
     * True when background was replaced or released since the canvas was bound to it; initCanvas
     * clears it, and the touch-up handler checks it before drawing.
     */
    private boolean backgroundDirty;
    private boolean editable;
    private boolean multiTouchEnabled;
    /**
     * Maps each pointer id to the Stroke it is drawing, from down until up or cancel.
     */
    private Map<Integer, Stroke> activePointers;
    /**
     * Strokes still being drawn; onDraw paints them over the bitmap, and each is removed once
     * burned into it.
     */
    private List<Stroke> strokes;

    public int color;
    private int thickness;

    /**
     * Offscreen bitmap holding the striped backdrop, optional image, replayed model and every
     * finished stroke; canvas draws into it.
     */
    private Bitmap background;
    private Paint strokePaint;
    private Canvas canvas;

    private File backgroundFile;
    private File cacheDirectory;

    public Page glyphModel;
    /**
     * Top-left of the content area that centres optionalBackground; touch points are stored
     * relative to it and every drawing pass translates by it.
     */
    private int offsetX;
    private int offsetY;
    private Bitmap optionalBackground;

    public DrawingArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            multiTouchEnabled = DisplayUtils.supportsMultiTouch();
        }
    }

    /**
     * Replays every path of the page by rebuilding a Stroke point by point with the path's colour
     * and width and drawing it onto the given canvas; a null page draws nothing.
     */
    public static void drawGlyphModel(Context context, Canvas canvas, Page page, Paint genericStrokePaint) {
        if (page == null) {
            return;
        }
        // Iterates over a copy of the path list, so paths added to the page during the loop do not
        // disturb it.
        List<Path2> paths = new ArrayList<Path2>(Collections.unmodifiableList(page.paths));
        for (Path2 path : paths) {
            List<StrokePoint> points = Collections.unmodifiableList(path.points);
            Iterator<StrokePoint> it = points.iterator();
            // The first point is read without a hasNext check, so each path is expected to hold at
            // least one point.
            StrokePoint first = it.next();
            Stroke glyph = new Stroke(context);
            glyph.setColor(path.colour.value);
            glyph.strokeWidth = path.strokeWidth;
            glyph.addPoint(first.x, first.y);
            while (it.hasNext()) {
                StrokePoint point = it.next();
                glyph.addPoint(point.x, point.y);
            }
            glyph.draw(canvas, genericStrokePaint);
        }
    }

    public void setNoteChanged(boolean noteChanged) {
        this.noteChanged = noteChanged;
    }

    /**
     * Recycles any previous bitmap and, only when the view has a positive size, allocates a
     * view-sized ARGB bitmap filled with the theme background colour and marks it dirty.
     */
    private void initBackground() {
        if (background != null) {
            background.recycle();
        }

        int w = getWidth();
        int h = getHeight();

        if (w > 0 && h > 0) {
            background = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            background.eraseColor(ViewUtils.getThemeColor(getContext(), R.attr.background));
            backgroundDirty = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rebuild();
    }

    /**
     * Resets drawing state for the current size: live strokes and pointers are dropped, and the
     * bitmap is redrawn from the optional image and the glyph model alone.
     */
    private void rebuild() {
        // Complete rebuild
        initBackground();
        initCanvas();
        noteChanged = false;
        activePointers = new HashMap<Integer, Stroke>();
        strokes = new ArrayList<Stroke>();

        if (optionalBackground != null && !optionalBackground.isRecycled()) {
            // Centres the image, e.g. a 1080-wide bitmap and an 800-wide image give offsetX (1080
            // - 800) / 2 = 140; an image as wide or wider gives 0.
            offsetX = background.getWidth() > optionalBackground.getWidth() ? (background.getWidth() - optionalBackground.getWidth()) / 2 : 0;
            offsetY = background.getHeight() > optionalBackground.getHeight() ? (background.getHeight() - optionalBackground.getHeight()) / 2 : 0;
            Drawable stripes = getResources().getDrawable(
                    DateFormatUtils.isDarkTheme() ? com.ixrovel.assimil.de.en_uk.german.R.drawable.stripes_dark
                            : com.ixrovel.assimil.de.en_uk.german.R.drawable.stripes_light);
            // Stripes cover the whole bitmap so the margins around a smaller image are filled.
            stripes.setBounds(0, 0, background.getWidth(), background.getHeight());
            stripes.draw(canvas);
            canvas.drawBitmap(optionalBackground, offsetX, offsetY, strokePaint);
        } else {
            offsetX = 0;
            offsetY = 0;
        }

        drawGlyphs();
    }

    /**
     * Binds a new canvas to the current background and rebuilds the paints; strokePaint takes
     * color and thickness as they are at the time of this call, with thickness converted from dp
     * to pixels.
     */
    private void initCanvas() {
        backgroundDirty = false;

        canvas = new Canvas(background);

        bitmapPaint = new Paint(Paint.DITHER_FLAG);

        // Init the general Paint
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), thickness));
        strokePaint.setAlpha(0xFF);
    }

    /**
     * Draws the stored glyph model into the bitmap shifted by the content offset, restoring the
     * canvas transform afterwards.
     */
    private void drawGlyphs() {
        canvas.save();
        canvas.translate(offsetX, offsetY);
        drawGlyphModel(getContext(), canvas, glyphModel, strokePaint);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skipped until a bitmap and paint exist, e.g. before the first size change.
        if (background != null && bitmapPaint != null) {
            canvas.drawBitmap(background, 0, 0, bitmapPaint);
        }

        // Live strokes hold offset-relative points, so they are drawn under the same translation
        // used for the bitmap content.
        canvas.save();
        canvas.translate(offsetX, offsetY);
        for (Stroke glyph : strokes) {
            glyph.draw(canvas, strokePaint);
        }
        canvas.restore();
    }

    /**
     * Converts view coordinates to content coordinates: with offsetX 140, a touch at x 200 is
     * stored as 60 and drawn back at 60 + 140 = 200.
     */
    public void addPosition(Stroke glyph, float x, float y) {
        glyph.addPoint(x - offsetX, y - offsetY);
    }

    /**
     * Rebuilds and redraws at once only if a canvas already exists; otherwise the first
     * onSizeChanged rebuild draws the model.
     */
    public void setGlyphModel(Page glyphModel) {
        this.glyphModel = glyphModel;

        if (canvas != null) {
            rebuild();
            invalidate();
        }
    }

    public void setMultiTouchEnabled(boolean multiTouchEnabled) {
        this.multiTouchEnabled = multiTouchEnabled;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disable if not editable or no multi-touch
        if (!editable) {
            return false;
        }
        // Extracts the index of the pointer the action refers to; for plain down, move and up this
        // is 0.
        int actionIdx = (event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT) & 0xff;
        int pointerId = event.getPointerId(actionIdx);

        // With multi-touch off, events whose acting pointer id is above 0 are refused, so only the
        // first finger draws.
        if (!multiTouchEnabled && pointerId > 0) {
            return false;
        }
        boolean invalidate = false;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
        // Each new finger starts its own Stroke, registered as live and appended to the page model
        // at once, so glyphModel must be set before editing.
        case MotionEvent.ACTION_POINTER_DOWN: {
            noteChanged = true;
            float x = event.getX(actionIdx);
            float y = event.getY(actionIdx);

            Stroke glyph = new Stroke(getContext());
            glyph.setColor(color);
            glyph.strokeWidth = thickness;
            activePointers.put(pointerId, glyph);
            strokes.add(glyph);
            glyphModel.addPath(glyph);
            addPosition(glyph, x, y);

            invalidate = true;
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            // Track all active pointers
            for (int i = 0; i < event.getPointerCount(); i++) {
                int pointerIdx = event.getPointerId(i);
                float x = event.getX(i);
                float y = event.getY(i);
                Stroke glyph = activePointers.get(pointerIdx);
                if (glyph != null) {
                    // Distance is measured against the stroke's lastX and lastY: from 10,10 a move
                    // to 12,13 is skipped, while 14,11 adds a point.
                    float dx = Math.abs(x - glyph.lastX);
                    float dy = Math.abs(y - glyph.lastY);
                    // Only add a point once the pointer has moved far enough
                    if (dx >= 4.0F || dy >= 4.0F) {
                        addPosition(glyph, x, y);
                        invalidate = true;
                    }
                }
            }

            break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_CANCEL: {
            Stroke glyph = activePointers.get(pointerId);
            if (glyph != null) {
                // Ends the path at its last point, then paints the stroke permanently into the
                // bitmap.
                glyph.path.lineTo(glyph.lastX, glyph.lastY);
                // After onStop or onRestart replaced the bitmap, the canvas is rebound before
                // drawing into it.
                if (backgroundDirty) {
                    if (background == null) {
                        initBackground();
                    }
                    initCanvas();
                }
                canvas.save();
                canvas.translate(offsetX, offsetY);
                glyph.draw(canvas, strokePaint);
                canvas.restore();
                activePointers.remove(pointerId);
                // A finished stroke lives on the bitmap, not in the in-progress list
                strokes.remove(glyph);
            }
            invalidate = true;
            break;
        }
        default:
            break;
        }
        if (invalidate) {
            invalidate();
        }
        // Returns true for every event that passes the checks above so the view keeps receiving
        // the rest of the gesture.
        return true;
    }

    /**
     * @param bg
     *            the optionalBackground to set
     */
    public void setBackgroundBitmap(Bitmap bg) {
        optionalBackground = bg;
    }

    /**
     * Reloads the bitmap saved by onStop as a mutable RGB_565 image, falls back to a fresh one if
     * no file exists or decoding yields null, then rebinds the canvas and redraws the model on
     * top.
     */
    public void onRestart() {
        File bgFile = getBackgroundFile();
        if (bgFile.exists()) {
            String path = bgFile.getAbsolutePath();
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            bmpFactoryOptions.inMutable = true;
            bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            background = BitmapFactory.decodeFile(path, bmpFactoryOptions);
            backgroundDirty = true;
        }
        if (background == null) {
            Log.w("DrawingArea", "onResume => background is null !!");
            initBackground();
        }
        initCanvas();
        drawGlyphs();
    }

    /**
     * Writes the bitmap as PNG to the cache file and releases it; in both branches background ends
     * null and dirty, so onRestart must supply a new one.
     */
    public void onStop() {
        if (background != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(getBackgroundFile());
                background.compress(Bitmap.CompressFormat.PNG, 100, out);
                background.recycle();
            } catch (FileNotFoundException e) {
                Log.e("DrawingArea", e.getMessage(), e);
            } finally {
                IOUtils.closeQuietly(out);
            }
            background = null;
            backgroundDirty = true;
        } else {
            background = null;
            backgroundDirty = true;
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    /**
     * Deletes the cache file and releases both bitmaps; getBackgroundFile is called again at the
     * end, so cacheDirectory must still be set.
     */
    public void onDestroy() {
        if (backgroundFile != null) {
            backgroundFile.delete();
        }

        if (background != null) {
            background.recycle();
            background = null;
            backgroundDirty = true;
        }
        if (optionalBackground != null) {
            optionalBackground.recycle();
            optionalBackground = null;
        }

        File bgFile = getBackgroundFile();
        bgFile.delete();
    }

    /**
     * @param color
     *            the color to set
     */
    public void setColor(int color) {
        this.color = color;
    }

    public void setCacheDirectory(File cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
    }

    /**
     * Names the cache file lazily from this instance's hashCode, so each view keeps its own PNG;
     * setCacheDirectory must run before the first call, since the name is fixed then.
     */
    private File getBackgroundFile() {
        if (backgroundFile == null) {
            backgroundFile = new File(cacheDirectory, "bg" + hashCode() + ".png");
        }
        return backgroundFile;
    }

    /**
     * @param thickness
     *            the thickness to set
     */
    public void setThickness(int thickness) {
        this.thickness = thickness;
    }
}
