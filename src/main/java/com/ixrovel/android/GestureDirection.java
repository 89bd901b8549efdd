/*
 * Classifies a drag by its dominant axis and tells whether the result is horizontal.
 */
package com.ixrovel.android;

/**
 * Direction of a swipe, after its main axis.
 */
public enum GestureDirection {
    NONE(false), LEFT(true), RIGHT(true), UP(false), DOWN(false);

    private final boolean horizontal;

    GestureDirection(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    /**
     * The direction of a move by (dx, dy) in screen coordinates: along the longer axis, NONE for no
     * move. A tie goes to the horizontal axis.
     */
    public static GestureDirection fromMovement(float dx, float dy) {
        if (dx == 0 && dy == 0) {
            return NONE;
        }
        // Ties go horizontal: (3, -3) gives RIGHT. (-2, 5) gives DOWN, since screen y grows
        // downward, and (0, -4) gives UP.
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx > 0 ? RIGHT : LEFT;
        }
        return dy > 0 ? DOWN : UP;
    }
}
