/*
 * LinearLayout that logs each measure, layout and draw pass to Log.i with its resource name, then
 * defers to the normal LinearLayout behaviour.
 */
package com.ixrovel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

public class MnoLinearLayout extends LinearLayout {
    public MnoLinearLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public MnoLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MnoLinearLayout(final Context context) {
        super(context);
    }

    private String getIdName() {
        // Views without an id (0) get an empty name, because getResourceName would fail for id 0.
        return (getId() != 0) ? getContext().getResources().getResourceName(getId()) : "";
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The measure specs are logged as raw packed ints, holding mode and size together, not
        // pixel sizes.
        Log.i("MnoLinearLayout", "onMeasure " + getIdName() + ": " + widthMeasureSpec + ", " + heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        Log.i("MnoLinearLayout", "onLayout " + getIdName() + ": " + changed + ", " + l + ", " + t + ", " + r + ", " + b);
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        Log.i("MnoLinearLayout", "onDraw " + getIdName());
        super.onDraw(canvas);
    }
}
