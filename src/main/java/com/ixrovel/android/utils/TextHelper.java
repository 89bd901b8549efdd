/*
 * A null, empty or blank string such as "  " has no text; trim strips spaces and control
 * characters.
 */
package com.ixrovel.android.utils;

/**
 * Text checks.
 */
public final class TextHelper {

    private TextHelper() {
    }

    /** True when the text has a character other than white space. */
    public static boolean hasText(String text) {
        return text != null && text.trim().length() > 0;
    }
}
