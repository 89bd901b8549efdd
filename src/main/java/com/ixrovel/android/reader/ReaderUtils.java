/*
 * Gives views drawn over a page a round, half-transparent black backing, so they stay visible
 * whatever the page shows.
 */
package com.ixrovel.android.reader;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.view.View;

/** Helpers of the reader's page views. */
public class ReaderUtils {

    protected ReaderUtils() {
    }

    /** Puts a translucent dark disc behind a view drawn over the page (the lock icon), so it shows on any page. */
    public static void setBackground(View view) {
        // A null view is ignored rather than failing.
        if (view == null) {
            return;
        }
        GradientDrawable disc = new GradientDrawable();
        disc.setShape(GradientDrawable.OVAL);
        // An alpha of 0x80 is 128 out of 255, so the black is about half opaque.
        disc.setColor(Color.argb(0x80, 0, 0, 0));
        ViewCompat.setBackground(view, disc);
    }
}
