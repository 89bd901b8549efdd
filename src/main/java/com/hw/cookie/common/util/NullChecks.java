/*
 * Checks that a value is non-null and returns it, so a check and an assignment fit in one
 * expression.
 */
package com.hw.cookie.common.util;

/**
 * Argument checks.
 */
public final class NullChecks {

    private NullChecks() {
    }

    /**
     * @throws NullPointerException with the message when value is null
     */
    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
