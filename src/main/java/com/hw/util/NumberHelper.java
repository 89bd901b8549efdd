/*
 * Static helpers for number parsing: a prefix test for hexadecimal text and an exception builder
 * for values too large for their target.
 */
package com.hw.util;

/**
 * Number text and conversion checks.
 */
public final class NumberHelper {

    private NumberHelper() {
    }

    /**
     * @return true when the text, after an optional minus sign, starts with "0x", "0X" or "#"
     */
    public static boolean isHexNumber(String value) {
        // Only a minus sign is skipped: "-0x1F" and "#ff" count as hex, but "+0x1F" does not.
        int index = value.startsWith("-") ? 1 : 0;
        return value.startsWith("0x", index) || value.startsWith("0X", index) || value.startsWith("#", index);
    }

    /**
     * @throws IllegalArgumentException telling that the number does not fit the target class
     */
    public static void raiseOverflow(Number number, Class<?> targetClass) {
        // Always throws, so a call never returns normally.
        throw new IllegalArgumentException("Could not convert number [" + number + "] of type ["
                + number.getClass().getName() + "] to target class [" + targetClass.getName() + "]: overflow");
    }
}
