/*
 * Holds four integer edges and converts them to and from a single long, with 16 bits per edge.
 * Edges are packed left-most first, from left down to bottom.
 */
package com.hw.cookie.ebookreader.model.displayoptions;

/**
 * A rectangle of a page (a crop area or a viewport), its four edges packed into one long for the
 * display_options columns: 16 bits each for left, top, right and bottom.
 */
public final class Area {

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Area(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public long toLong() {
        // Each edge is masked to 16 bits first, so values outside 0 to 65535 wrap. Area(1, 2, 3,
        // 4) packs to 0x0001000200030004.
        return ((long) (left & 0xFFFF) << 48) | ((long) (top & 0xFFFF) << 32)
                | ((long) (right & 0xFFFF) << 16) | (bottom & 0xFFFF);
    }

    public static Area fromLong(long value) {
        // The unsigned shifts and masks return every edge in 0 to 65535, so an edge of -1 packed
        // with toLong comes back as 65535.
        return new Area((int) (value >>> 48) & 0xFFFF, (int) (value >>> 32) & 0xFFFF,
                (int) (value >>> 16) & 0xFFFF, (int) value & 0xFFFF);
    }
}
