/*
 * The presenter reads the header height, the footer height and whether an overlay is shown from
 * the surface that shows the pages, and sends it rendering, layout, page-number and
 * navigation-button updates.
 */
package com.ixrovel.android.reader.model;

import com.ixrovel.android.library.model.NavigationState;
import com.ixrovel.bookmarks.Bookmark2;

/**
 * What shows the reader's pages: the space around them, their numbers and the navigation buttons.
 */
public interface PageDisplay {

    /** Height taken at the top of the page (toolbar), in pixels. */
    int getHeaderOffset();

    /** Height taken at the bottom of the page, in pixels. */
    int getFooterOffset();

    /** A panel or a dialog covers the page. */
    boolean isOverlayShown();

    void onPageRendered(Bookmark2 currentPage);

    void onLayoutDone();

    void updatePageNumber(int currentPage, int totalPage);

    void updateNavigationButtons(NavigationState state);

    /** A long press of a key; true when handled. */
    boolean onKeyLongPress(int keyCode);
}
