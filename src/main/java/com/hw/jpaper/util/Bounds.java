/*
 * Mutable axis-aligned box held as minimum and maximum x and y. include grows it to cover another
 * box.
 */
package com.hw.jpaper.util;

public final class Bounds {
    public int minX, minY, maxX, maxY;

    public Bounds(final int pMinX, final int pMinY, final int pMaxX, final int pMaxY) {
        this.minX = pMinX;
        this.minY = pMinY;
        this.maxX = pMaxX;
        this.maxY = pMaxY;
    }

    public Bounds() {
        // The empty box is inverted, so including any box such as (0,0,10,10) replaces every
        // field.
        this(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    /**
     * Each edge moves outward independently, so the box never shrinks.
     */
    final public void include(final Bounds pOther) {
        if (pOther.minX < this.minX)
            this.minX = pOther.minX;
        if (pOther.maxX > this.maxX)
            this.maxX = pOther.maxX;

        if (pOther.minY < this.minY)
            this.minY = pOther.minY;
        if (pOther.maxY > this.maxY)
            this.maxY = pOther.maxY;
    }
}
