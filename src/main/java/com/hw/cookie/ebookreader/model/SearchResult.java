/*
 * Describes one match of a book search: its display text and offset, plus fixed start and end
 * locations. The page, table of contents entry, selected flag and visible flag can be set after
 * the result is built.
 */
package com.hw.cookie.ebookreader.model;

/** A match of a text search in a book: the text around it and where it starts and ends. */
public class SearchResult {

    /** The text shown for the match. */
    public final String text;
    /** Where the searched words start in {@link #text}. */
    public final int offset;
    public final String startLocation;
    public final String endLocation;
    /**
     * Not set by the constructor; it stays 0 until assigned.
     */
    public int pageNumber;
    /** The table of contents entry the match is in, or null. */
    public TocItem tocItem;
    /**
     * Starts false; nothing in this class changes it.
     */
    public boolean selected;
    /** False when a filter hides the match. */
    public boolean visible = true;

    public SearchResult(String text, int offset, String startLocation, String endLocation) {
        this.text = text;
        this.offset = offset;
        this.startLocation = startLocation;
        this.endLocation = endLocation;
    }

    /** A match has both its locations. */
    public final boolean isValid() {
        // If either location is null, the match is invalid.
        return startLocation != null && endLocation != null;
    }
}
