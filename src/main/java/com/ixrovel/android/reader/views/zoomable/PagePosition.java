/*
 * Immutable value holding a page index and a point within that page, found for a point of the
 * view.
 */
package com.ixrovel.android.reader.views.zoomable;

/**
 * A point of the zoomable view found on a page: the page index and the point in the page.
 */
final class PagePosition {
    final int page;
    final int x;
    final int y;

    PagePosition(int page, int x, int y) {
        this.page = page;
        this.x = x;
        this.y = y;
    }
}
