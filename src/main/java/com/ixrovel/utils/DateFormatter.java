/*
 * Static helpers that turn a Date into display text: two follow the device's date settings through
 * a Context, and one uses the default locale without a Context.
 */
package com.ixrovel.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * Dates shown in lists.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    /**
     * @return the date and time in the device's format
     */
    public static CharSequence format(Context context, Date date) {
        // The flags ask for date, year and time together, so the year shows even for dates in the
        // current year.
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * @return the date (without time) in the device's format
     */
    public static String formatDate(Context context, Date date) {
        // Fully qualified because the java.text DateFormat import already takes the short name.
        return android.text.format.DateFormat.getDateFormat(context).format(date);
    }

    /**
     * @return the date (without time) in the default locale's medium format
     */
    public static String format(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }
}
