/*
 * Clips, unites and shifts PRectangle page areas. clip and transform always build new rectangles
 * and leave their inputs untouched. boundingBox copies its first box and grows that copy, while
 * setBounds changes the rectangle it is given.
 */
package com.ixrovel.util;

import com.hw.jpaper.util.PRectangle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rectangle operations on page areas.
 */
public final class PageRectUtils {

    private PageRectUtils() {
    }

    /**
     * @return a new rectangle: the part of area inside bounds. An area that lies wholly outside
     * keeps its start (so its x or y stays beyond the bounds) and gets no width or height.
     */
    public static PRectangle clip(PRectangle area, PRectangle bounds) {
        // Overlap is the larger of the two starts and the smaller of the two far edges on each
        // axis.
        int left = Math.max(area.x, bounds.x);
        int top = Math.max(area.y, bounds.y);
        int right = Math.min(area.getRight(), bounds.getRight());
        int bottom = Math.min(area.getBottom(), bounds.getBottom());
        // Example: an area spanning x 5..15 clipped to bounds spanning 0..8 gets left 5 and right
        // 8, so width 3. An area at 20..30 gets left 20 and right 8, and max(0, -12) keeps the
        // width at 0 instead of negative.
        return new PRectangle(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
    }

    /**
     * @return the smallest rectangle holding all the boxes, or null when there is none
     */
    public static PRectangle boundingBox(Collection<PRectangle> boxes) {
        // Staying null through the loop is what makes an empty collection return null; a null
        // collection throws NullPointerException at the for-each.
        PRectangle result = null;
        for (PRectangle box : boxes) {
            if (result == null) {
                // The first box is copied so that the setBounds calls below never change a
                // caller's rectangle.
                result = new PRectangle(box.x, box.y, box.width, box.height);
            } else {
                int left = Math.min(result.x, box.x);
                int top = Math.min(result.y, box.y);
                int right = Math.max(result.getRight(), box.getRight());
                int bottom = Math.max(result.getBottom(), box.getBottom());
                // Example: a result spanning x 0..10 united with a box spanning 5..20 becomes left
                // 0, right 20, width 20.
                result.setBounds(left, top, right - left, bottom - top);
            }
        }
        return result;
    }

    /**
     * Moves page boxes into a tile's (or viewport's) coordinates: each box is offset by minus the
     * tile's origin.
     *
     * @param tileBounds the tile's bounds in page coordinates
     * @return new boxes, or null when boxes is null
     */
    public static List<PRectangle> transform(Collection<PRectangle> boxes, PRectangle tileBounds) {
        // Only boxes may be null here; an empty collection gives an empty list.
        if (boxes == null) {
            return null;
        }
        List<PRectangle> result = new ArrayList<>(boxes.size());
        for (PRectangle box : boxes) {
            // Example: a box at (120, 80) on a tile whose origin is (100, 50) becomes (20, 30),
            // with its size unchanged.
            result.add(new PRectangle(box.x - tileBounds.x, box.y - tileBounds.y, box.width, box.height));
        }
        return result;
    }

    /**
     * Same result as transform.
     */
    public static List<PRectangle> toTileRects(Collection<PRectangle> boxes, PRectangle tileBounds) {
        return transform(boxes, tileBounds);
    }

    /**
     * Sets the rectangle's bounds.
     *
     * @return dest
     */
    public static PRectangle setBounds(PRectangle dest, int x, int y, int width, int height) {
        // The given rectangle is changed in place and returned, so the call can be chained.
        dest.setBounds(x, y, width, height);
        return dest;
    }
}
