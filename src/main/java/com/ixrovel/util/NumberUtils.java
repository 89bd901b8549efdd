/*
 * Orders two longs with Long.compare, which avoids the overflow that subtracting them could cause.
 */
package com.ixrovel.util;

/**
 * Number comparisons.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * @return a negative number, zero or a positive number as a is less than, equal to or greater
     * than b
     */
    public static int compareLongs(long a, long b) {
        return Long.compare(a, b);
    }
}
