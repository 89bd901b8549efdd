/*
 * Static queries about the display: dp conversion through DisplayUtils, the pixel size of the
 * default display, and the density bucket name.
 */
package com.ixrovel.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen size and density.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int dpToPx(int dp) {
        return DisplayUtils.dpToPx(dp);
    }

    /** The size of the display in pixels. */
    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getSize gives the area apps can use, which can leave out system decorations such as the
        // navigation bar.
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    /** The screen's density bucket name, as in resource folders: "mdpi", "hdpi", "xhdpi", ... */
    public static String getDensityName() {
        int dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
        // Each test uses <= against the bucket's upper dpi. A value between buckets, such as 200
        // (above DENSITY_MEDIUM 160 and at most DENSITY_HIGH 240), gets the next larger name,
        // "hdpi".
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }
}
