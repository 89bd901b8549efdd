/*
 * Measures normally, then replaces the height with the measured width times the ratio. This keeps
 * a cover's proportions as column widths change, and a ratio of 0 or less leaves normal measuring
 * in place.
 */
package com.ixrovel.android.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view whose height follows its width by a ratio (a book cover's height / width), so a
 * grid of covers keeps each cover's shape.
 */
public class DynamicHeightImageView extends AppCompatImageView {
    /**
     * Starts at 0, so the view measures like a plain image view until setRatio is called.
     */
    private float ratio;

    public DynamicHeightImageView(Context context) {
        super(context);
    }

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Height / width; 0 or less leaves the usual measuring. */
    public void setRatio(float ratio) {
        // A layout pass is requested only when the value really changes.
        if (this.ratio != ratio) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so the width is known; the height it measured is then discarded,
        // whatever the height spec allowed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0) {
            int width = getMeasuredWidth();
            // For example, a width of 200 with a ratio of 1.5 gives a height of 300.
            setMeasuredDimension(width, Math.round(width * ratio));
        }
    }
}
