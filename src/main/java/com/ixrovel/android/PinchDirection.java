/*
 * Turns a scale factor into a pinch direction; exactly 1, meaning no change, counts as IN.
 */
package com.ixrovel.android;

/**
 * Direction of a pinch: fingers brought together (IN) or spread apart (OUT).
 */
public enum PinchDirection {
    IN, OUT;

    /** A scale factor above 1 is a spread (OUT), otherwise a pinch IN. */
    public static PinchDirection fromScaleFactor(float scale) {
        return scale > 1f ? OUT : IN;
    }
}
