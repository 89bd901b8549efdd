/*
 * Stateless helpers that keep numbers within bounds and blend between two values.
 */
package com.ixrovel.util;

/**
 * Bounds and interpolation.
 */
public final class MathUtils {

    private MathUtils() {
    }

    /**
     * @return value brought into [min, max]
     */
    public static int clamp(int value, int min, int max) {
        // Example: clamp(15, 0, 10) takes min(10, 15) = 10, then max(0, 10) = 10. When min is
        // above max the result is always min.
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * @return true when min <= value <= max
     */
    public static boolean isBetween(int value, int min, int max) {
        return value >= min && value <= max;
    }

    /**
     * @return the value at the fraction of the way from start to end: 0 gives start, 1 gives end
     */
    public static float interpolate(float fraction, float start, float end) {
        // The fraction is not clamped: with start 0 and end 10, 0.5 gives 5 and 1.5 gives 15.
        return start + (end - start) * fraction;
    }
}
