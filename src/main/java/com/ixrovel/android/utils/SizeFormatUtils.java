/*
 * Delegates to FileSizeFormatter, so sizes read the same on both screens and a null size shows as
 * zero.
 */
package com.ixrovel.android.utils;

import android.content.Context;

/**
 * File sizes as shown when a file name is already taken.
 */
public final class SizeFormatUtils {

    private SizeFormatUtils() {
    }

    public static String formatSize(Context context, Long size) {
        return FileSizeFormatter.format(context, size);
    }
}
