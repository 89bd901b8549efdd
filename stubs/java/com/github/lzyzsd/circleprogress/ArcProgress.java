/*
 * Draws no arc or text, unlike the library's view.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the circleprogress library's arc view (not served by any registry): a progress
 * bar holding the same progress value (0 to max).
 */
public class ArcProgress extends ProgressBar {

    public ArcProgress(Context context) {
        super(context);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
