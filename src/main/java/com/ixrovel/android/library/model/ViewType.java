/*
 * Names the five ways a document list can be drawn; isThumbnail sets the three cover-grid sizes
 * apart from the two one-row-per-document modes.
 */
package com.ixrovel.android.library.model;

/**
 * How a document list is drawn: one row per document (list, details) or a grid of covers of
 * three sizes.
 */
public enum ViewType {
    LIST,
    DETAILS,
    SMALL_THUMBNAIL,
    MEDIUM_THUMBNAIL,
    BIG_THUMBNAIL;

    /** @return true for the three cover-grid modes */
    public boolean isThumbnail() {
        return this == SMALL_THUMBNAIL || this == MEDIUM_THUMBNAIL || this == BIG_THUMBNAIL;
    }
}
