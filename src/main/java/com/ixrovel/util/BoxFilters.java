/*
 * Holds one shared, stateless Guava predicate that keeps only highlight boxes with area.
 */
package com.ixrovel.util;

import com.google.common.base.Predicate;
import com.hw.jpaper.util.PRectangle;

/**
 * Filters of highlight boxes.
 */
public final class BoxFilters {

    /**
     * Keeps the boxes that cover some area: a positive width and height.
     */
    public static final Predicate<PRectangle> DEFAULT = new Predicate<PRectangle>() {
        @Override
        public boolean apply(PRectangle box) {
            // The null test comes first, so a null box never reaches the field reads; a 0x10 box
            // fails just as a negative one does.
            return box != null && box.width > 0 && box.height > 0;
        }
    };

    private BoxFilters() {
    }
}
