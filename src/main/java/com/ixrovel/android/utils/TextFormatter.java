/*
 * Formats integers for counters, with grouping separators in the locale of the context's
 * configuration.
 */
package com.ixrovel.android.utils;

import android.content.Context;

import java.text.NumberFormat;

/**
 * Numbers as shown in counters, in the user's locale.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    /** The number with the locale's grouping ("1,234"); null counts as 0. */
    public static String formatNumber(Context context, Integer number) {
        // The locale comes from the context's resource configuration and not the JVM default, so
        // it follows the app's resources.
        return NumberFormat.getIntegerInstance(context.getResources().getConfiguration().locale)
                .format(number == null ? 0 : number);
    }

    public static String formatCount(Context context, Integer count) {
        return formatNumber(context, count);
    }
}
