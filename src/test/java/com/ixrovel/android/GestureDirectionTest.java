/*
 * GestureDirection.fromMovement(dx, dy) lets the axis with the larger absolute movement decide,
 * and that axis's sign picks the side.
 */
package com.ixrovel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A swipe's direction, which picks the page turn: the longer axis of the move wins.
 */
public class GestureDirectionTest {

    @Test
    public void longerAxisGivesTheDirection() {
        assertEquals(GestureDirection.LEFT, GestureDirection.fromMovement(-120f, 30f));
        assertEquals(GestureDirection.RIGHT, GestureDirection.fromMovement(120f, -30f));
        // Example: with 10 and -80, |-80| beats |10|, so the move is vertical, and y is negative,
        // so UP.
        assertEquals(GestureDirection.UP, GestureDirection.fromMovement(10f, -80f));
        assertEquals(GestureDirection.DOWN, GestureDirection.fromMovement(-10f, 80f));
    }

    @Test
    public void noMoveIsNoneAndTiesAreHorizontal() {
        assertEquals(GestureDirection.NONE, GestureDirection.fromMovement(0f, 0f));
        // At equal axes, 50 and 50, the horizontal side wins.
        assertTrue(GestureDirection.fromMovement(50f, 50f).isHorizontal());
    }
}
