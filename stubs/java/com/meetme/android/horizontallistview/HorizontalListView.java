package com.meetme.android.horizontallistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Stand-in for the horizontallistview library (not served by any registry): a horizontally
 * scrolling adapter view (setAdapter, setOnItemClickListener).
 */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

    /**
     * Gallery centers items; the library's list scrolls freely.
     */
    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
