/*
 * Lists the four ways a page can be fitted, each with the integer id it is stored as, and maps a
 * stored id back to a mode.
 */
package com.hw.cookie.ebookreader.model.displayoptions;

/** How a fixed-layout page is fitted to the screen; stored by its id. */
public enum FitMode {
    NONE(0),
    FIT_BOTH(1),
    FIT_HORIZONTAL(2),
    FIT_VERTICAL(3);

    public final int id;

    FitMode(int id) {
        this.id = id;
    }

    /** Unknown ids give NONE. */
    public static FitMode fromId(int id) {
        // An id outside 0 to 3, such as 9, falls back to NONE.
        for (FitMode mode : values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        return NONE;
    }
}
