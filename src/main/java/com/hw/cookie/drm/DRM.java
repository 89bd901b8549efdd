/*
 * Converts between the integer stored for a book's protection and this enum. The lookup scans
 * every value, so each id must stay distinct.
 */
package com.hw.cookie.drm;

/**
 * Protection of a book; {@link #id} is the value kept in the drm columns (0 for none).
 */
public enum DRM {
    NONE(0), ADOBE(1), LCP(2), URMS(3), UNKNOWN(-1);

    public final int id;

    DRM(int id) {
        this.id = id;
    }

    /** The DRM stored under the given id, UNKNOWN for an id not listed. */
    public static DRM from(int id) {
        for (DRM drm : values()) {
            if (drm.id == id) {
                return drm;
            }
        }
        // An id that matches no value, for example 7, falls through to UNKNOWN, whose own id is
        // -1.
        return UNKNOWN;
    }

    /** True for a protection the app can open (ADOBE, LCP, URMS). */
    public boolean supportedDRM() {
        return this != NONE && this != UNKNOWN;
    }
}
