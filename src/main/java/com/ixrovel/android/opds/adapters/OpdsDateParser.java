/*
 * Parses an OPDS date by trying fixed patterns, most precise first, and returning the first one
 * that reads the whole trimmed text.
 */
package com.ixrovel.android.opds.adapters;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates of OPDS entries: Atom (RFC 3339) dates and times, or the plain dates
 * ("2010-01-10", "2010-01", "2010") that dc:issued holds.
 */
public final class OpdsDateParser {
    private static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "yyyy-MM", "yyyy"};

    private OpdsDateParser() {
    }

    /** @return the date, or null when no pattern reads the whole text */
    public static Date parse(String text) {
        String value = text.trim();
        for (String pattern : PATTERNS) {
            // A new format is made for each try because SimpleDateFormat isn't thread-safe.
            // Non-lenient parsing rejects values such as month 13.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(value, position);
            // The index check rejects partial reads. "yyyy-MM" would stop at index 7 of
            // "2010-01-10", but "yyyy-MM-dd" is tried first and reads all 10 characters.
            if (date != null && position.getIndex() == value.length()) {
                return date;
            }
        }
        return null;
    }
}
