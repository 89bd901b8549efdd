/*
 * Central holder for input patterns; the e-mail one is Android's own Patterns.EMAIL_ADDRESS,
 * reused as is.
 */
package com.ixrovel.android.popups.input;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * The forms' checks of typed values.
 */
public final class InputPatterns {
    /** An e-mail address. */
    public static final Pattern EMAIL_PATTERN = Patterns.EMAIL_ADDRESS;

    private InputPatterns() {
    }
}
