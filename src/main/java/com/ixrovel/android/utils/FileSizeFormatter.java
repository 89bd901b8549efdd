/*
 * Wraps the platform's file size formatter so that a missing size shows as zero and doesn't fail.
 */
package com.ixrovel.android.utils;

import android.content.Context;
import android.text.format.Formatter;

/**
 * File sizes as shown on the book details screen.
 */
public final class FileSizeFormatter {

    private FileSizeFormatter() {
    }

    /** The size in bytes, in the unit that suits it ("950 B", "1.2 MB", ...); null counts as 0. */
    public static String format(Context context, Long size) {
        // Unboxing a null Long would throw, hence the explicit 0L.
        return Formatter.formatFileSize(context, size == null ? 0L : size);
    }
}
