/*
 * A single static check that turns a null argument into an IllegalArgumentException carrying the
 * caller's message.
 */
package com.hw.util;

/**
 * Argument checks.
 */
public final class Assert {

    private Assert() {
    }

    /**
     * @throws IllegalArgumentException with the message when value is null
     */
    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
