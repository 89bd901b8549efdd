/*
 * One helper, angle, which converts a move vector to degrees with atan2.
 */
package com.ixrovel.utils;

/**
 * Plane geometry.
 */
public final class GeometryUtils {

    private GeometryUtils() {
    }

    /**
     * @return the direction of the move (dx, dy) in degrees, from -180 to 180: 0 points right and
     * 90 down (screen y grows downward)
     */
    public static float angle(int dx, int dy) {
        // Examples: (0, 10) gives 90, (-5, 0) gives 180 and (0, -10) gives -90.
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
