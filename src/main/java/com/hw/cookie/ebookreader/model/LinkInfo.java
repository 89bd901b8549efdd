/*
 * Pairs a link's target with the page rectangles it covers, and hit-tests a point against such
 * rectangles with a margin of tolerance.
 */
package com.hw.cookie.ebookreader.model;

import com.hw.jpaper.util.PPoint;
import com.hw.jpaper.util.PRectangle;

import java.util.List;

/** A link on a page: the areas it covers and where it leads. */
public class LinkInfo {

    public List<PRectangle> rectangles;
    /** The location or url the link leads to. */
    public String target;

    public LinkInfo() {
    }

    public LinkInfo(String target, List<PRectangle> rectangles) {
        this.target = target;
        this.rectangles = rectangles;
    }

    /** True when the point lies in one of the areas widened by the tolerance (pixels) on each side. */
    public static boolean contains(PPoint point, List<PRectangle> areas, int tolerance) {
        for (PRectangle area : areas) {
            // All edges are inclusive. For x = 10, width = 20 and tolerance = 5, any point.x from
            // 5 to 35 passes. An empty list always gives false.
            if (point.x >= area.x - tolerance && point.x <= area.x + area.width + tolerance
                    && point.y >= area.y - tolerance && point.y <= area.y + area.height + tolerance) {
                return true;
            }
        }
        return false;
    }
}
