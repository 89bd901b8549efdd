/*
 * Does nothing without an arc. Otherwise the arc's visibility follows whether a book is given, and
 * its value is set either way.
 */
package com.ixrovel.android.library.util;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.utils.ViewUtils;

/**
 * Shows a percentage (reading or download progress of a book) in a row's progress arc.
 */
public final class ArcProgressHelper {

    private ArcProgressHelper() {
    }

    /**
     * @param progress the percentage, clamped to 0..100
     * @param book the book it belongs to (no arc is shown without one)
     * @param arc the arc; may be null when the layout has none
     */
    public static void update(int progress, BookInfos book, ArcProgress arc) {
        if (arc == null) {
            return;
        }
        ViewUtils.setVisibleOrInvisible(arc, book != null);
        arc.setMax(100);
        // Max is forced to 100 on each call: 130 shows 100, -5 shows 0, 42 shows 42.
        arc.setProgress(Math.max(0, Math.min(progress, 100)));
    }
}
