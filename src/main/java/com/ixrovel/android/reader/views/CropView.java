package com.ixrovel.android.reader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixrovel.android.reader.presenters.CroppedPagePresenter;

/**
 * The crop frame drawn over the page: the margins to cut (fractions of the page width and height)
 * are dimmed, and each edge of the frame is dragged with a finger. With the vertical crop only, the
 * left and right edges stay put.
 */
public final class CropView extends View {
    /** How close (px) to an edge a touch must be to drag it. */
    private static final float TOUCH_SLOP = 48f;

    CroppedPagePresenter presenter;
    /** The margins to cut, as fractions of the page (left, top, right, bottom). */
    RectF margins = new RectF();
    /** True when the crop frame is the whole page. */
    boolean pageMode;
    boolean fullPageMode;
    private boolean verticalOnly;
    private boolean enabled;
    private int draggedEdge = -1;
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint();

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x80000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3f);
    }

    /** Shows the presenter's current margins and lets them be dragged. */
    void enableCropArea() {
        enabled = true;
        if (presenter != null) {
            setCropRect(presenter.cropMargins);
        }
        setVisibility(VISIBLE);
        invalidate();
    }

    void disableCropArea() {
        enabled = false;
        setVisibility(GONE);
    }

    void setCropRect(RectF cropMargins) {
        margins = new RectF(cropMargins);
        fullPageMode = margins.left == 0 && margins.top == 0 && margins.right == 0 && margins.bottom == 0;
        invalidate();
    }

    /** The automatic crop starts from the margins the presenter found for the page. */
    void setAutoCrop(boolean autoCrop) {
        if (autoCrop && presenter != null) {
            setCropRect(presenter.tileMargins);
        }
    }

    /** Back to no crop: the whole page. */
    void restoreDefault() {
        setCropRect(new RectF());
    }

    void restrictToVerticalCrop() {
        verticalOnly = true;
        margins.left = 0;
        margins.right = 0;
    }

    float getLeftMargin() {
        return margins.left;
    }

    float getTopMargin() {
        return margins.top;
    }

    float getRightMargin() {
        return margins.right;
    }

    float getBottomMargin() {
        return margins.bottom;
    }

    private RectF frame() {
        float w = getWidth();
        float h = getHeight();
        return new RectF(margins.left * w, margins.top * h, w - margins.right * w, h - margins.bottom * h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!enabled) {
            return;
        }
        RectF f = frame();
        canvas.drawRect(0, 0, getWidth(), f.top, dimPaint);
        canvas.drawRect(0, f.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, f.top, f.left, f.bottom, dimPaint);
        canvas.drawRect(f.right, f.top, getWidth(), f.bottom, dimPaint);
        canvas.drawRect(f, framePaint);
    }

    /** Edges: 0 left, 1 top, 2 right, 3 bottom; the nearest one within reach is dragged. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggedEdge = nearestEdge(x, y);
                return draggedEdge >= 0;
            case MotionEvent.ACTION_MOVE:
                if (draggedEdge >= 0) {
                    moveEdge(draggedEdge, x / getWidth(), y / getHeight());
                    fullPageMode = false;
                    invalidate();
                }
                return true;
            default:
                draggedEdge = -1;
                return true;
        }
    }

    private int nearestEdge(float x, float y) {
        RectF f = frame();
        float[] distances = {
                verticalOnly ? Float.MAX_VALUE : Math.abs(x - f.left),
                Math.abs(y - f.top),
                verticalOnly ? Float.MAX_VALUE : Math.abs(x - f.right),
                Math.abs(y - f.bottom)};
        int best = -1;
        for (int i = 0; i < distances.length; i++) {
            if (distances[i] < TOUCH_SLOP && (best < 0 || distances[i] < distances[best])) {
                best = i;
            }
        }
        return best;
    }

    /** An edge never crosses the opposite one: at least a tenth of the page stays. */
    private void moveEdge(int edge, float fx, float fy) {
        switch (edge) {
            case 0:
                margins.left = clamp(fx, 1 - margins.right - 0.1f);
                break;
            case 1:
                margins.top = clamp(fy, 1 - margins.bottom - 0.1f);
                break;
            case 2:
                margins.right = clamp(1 - fx, 1 - margins.left - 0.1f);
                break;
            default:
                margins.bottom = clamp(1 - fy, 1 - margins.top - 0.1f);
                break;
        }
    }

    private static float clamp(float value, float max) {
        return Math.max(0f, Math.min(value, max));
    }
}
