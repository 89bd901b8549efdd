/*
 * Keeps page rectangles as fractions, converted from pixel boxes by update.
 */
package com.hw.cookie.ebookreader.model;

import com.hw.jpaper.util.PRectangle;

/** A rectangle of a page in page fractions (0 to 1), so that it can be drawn at any zoom. */
public final class DisplayRect {

    public float left;
    public float top;
    public float right;
    public float bottom;

    /** Sets the rectangle from a box in pixels of a page of the given size. */
    public void update(int pageWidth, int pageHeight, PRectangle box) {
        // The float cast avoids integer division: x 100 on a 400-pixel page gives 0.25.
        left = (float) box.x / pageWidth;
        top = (float) box.y / pageHeight;
        right = (float) box.getRight() / pageWidth;
        bottom = (float) box.getBottom() / pageHeight;
    }
}
