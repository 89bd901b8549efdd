/*
 * Works for negatives: -3 % 2 is -1, so -3 counts as odd.
 */
package com.hw.util;

/**
 * Integer tests.
 */
public final class IntUtils {

    private IntUtils() {
    }

    public static boolean isEven(int value) {
        return value % 2 == 0;
    }
}
