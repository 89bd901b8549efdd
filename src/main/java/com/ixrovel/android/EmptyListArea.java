/*
 * Describes the empty-state of each list screen: every constant carries a lookup key, a title
 * string, an illustration drawable, the key of a more general area, and whether it belongs to a
 * filtered activity. getGeneralArea turns that general key back into a constant by scanning all
 * constants, so areas chain to a shared parent or to none.
 */
package com.ixrovel.android;

import com.ixrovel.assimil.de.en_uk.german.R;

public enum EmptyListArea {
    READER_NOTES_PANEL(1, R.string.no_notes, R.drawable.emptylist_note, -1, false),
    READER_SEARCH_RESULT(2, R.string.no_results, R.drawable.emptylist_search, -1, false),
    LIBRARY(3, R.string.no_books, R.drawable.emptylist_books, 7, true),
    NOTEBOOK(4, R.string.no_notes, R.drawable.emptylist_note, 7, true),
    FILTER_EMPTY_RESULT(5, R.string.no_results_filter, R.drawable.emptylist_filter, Integer.MIN_VALUE, true),
    SEARCH_EMPTY_RESULT(6, R.string.no_results, R.drawable.emptylist_search, Integer.MIN_VALUE, true),
    FILTERED_VIEW(7, R.string.no_results, R.drawable.emptylist_search, -1, true),
    FILTERED_ACTIVITY_VIEW(8, R.string.no_results, R.drawable.emptylist_search, Integer.MIN_VALUE, true),
    PENDING_SHARES_RESULT(9, R.string.loading, R.drawable.emptylist_search, Integer.MIN_VALUE, false),
    PENDING_CONTACTS_RESULT(10, R.string.loading, R.drawable.emptylist_search, Integer.MIN_VALUE, false),
    MY_PURCHASES(11, R.string.no_books, R.drawable.emptylist_books, -1, false),
    READER_NOTES_PANEL_TOC(-1, R.string.no_toc, R.drawable.emptylist_toc, 1, false),
    READER_NOTES_PANEL_BOOKMARK(-1, R.string.no_bookmarks, R.drawable.ic_bookmark_remove, 1, false),
    READER_NOTES_PANEL_HIGHLIGHT(-2, R.string.no_highlights, R.drawable.emptylist_highlight, 1, false),
    READER_SEARCH(-4, R.string.no_results, R.drawable.emptylist_search, 1, false),
    LOADING(-4, R.string.loading, R.drawable.emptylist_search, Integer.MIN_VALUE, false),
    OPDS_LOADING(-5, R.string.loading, R.drawable.emptylist_search, Integer.MIN_VALUE, false),
    READER_NOTES_PANEL_NOTES(-3, R.string.no_notes, R.drawable.emptylist_note, 1, false);
    
    /**
     * The general key is matched against other constants' key values, not against resource ids;
     * Integer.MIN_VALUE matches no key.
     */
    public int drawableKey;
    public boolean filteredActivity;
    public int key;
    public int titleKey;
    public int generalTipKey;

    private EmptyListArea(int key, int titleKey, int drawableKey, int generalTipKey, boolean filteredActivity) {
        this.key = key;
        this.titleKey = titleKey;
        this.drawableKey = drawableKey;
        this.generalTipKey = generalTipKey;
        this.filteredActivity = filteredActivity;
    }

    /**
     * Scans in declaration order and returns the first match, so key -1 yields
     * READER_NOTES_PANEL_TOC and -4 yields READER_SEARCH, though each key has two constants; an
     * unknown key returns null.
     */
    private EmptyListArea getEmptyListAreaFromKey(int key) {
        for (EmptyListArea emptyListArea : values()) {
            if (key == emptyListArea.key) {
                return emptyListArea;
            }
        }
        return null;
    }

    /**
     * Compares by identity, which suffices for enum constants; with no arguments it returns false.
     */
    public final boolean isOneOf(EmptyListArea... areas) {
        for (EmptyListArea area : areas) {
            if (this == area) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: LIBRARY's general key 7 gives FILTERED_VIEW, while FILTER_EMPTY_RESULT's
     * Integer.MIN_VALUE gives null, so callers must handle null.
     */
    public final EmptyListArea getGeneralArea() {
        return getEmptyListAreaFromKey(this.generalTipKey);
    }
}
