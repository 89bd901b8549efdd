/*
 * Immutable result of a scroll computation: the new current page index, the view's x and y
 * offsets, and whether the scroll stopped at the first or last page.
 */
package com.ixrovel.android.reader.views.zoomable;

/**
 * Where a scroll lands: the page that becomes current, the view's new offsets, and whether the
 * scroll was stopped at the first or last page.
 */
final class ScrollTarget {
    final int pageIndex;
    final float offsetX;
    final float offsetY;
    final boolean clamped;

    ScrollTarget(int pageIndex, float offsetX, float offsetY, boolean clamped) {
        this.pageIndex = pageIndex;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.clamped = clamped;
    }
}
