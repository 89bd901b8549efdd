/*
 * Describes which pixels of a page to render: the full page size at the current zoom plus a
 * visible rectangle inside it. The two-argument constructor makes the rectangle the whole page.
 * The six-argument one takes the rectangle as given and marks the tile as having a viewport. Width
 * and height getters measure the visible rectangle, while the page getters give the full page
 * size.
 */
package com.hw.cookie.ebookreader.model;

import com.hw.jpaper.util.PRectangle;

/**
 * The part of a page to render: the page's size in pixels at the current zoom, and the visible
 * rectangle (the viewport) in it, the whole page when none is given.
 */
public class PageTile {

    /** The page's width and height, in pixels. */
    public final int width;
    public final int height;
    /** The visible rectangle in the page, in pixels. */
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;
    /**
     * Records which constructor built the tile, not whether the rectangle is smaller than the
     * page: a six-argument tile covering the whole page still reports true.
     */
    private final boolean viewport;

    /** The whole page. */
    public PageTile(int width, int height) {
        this.width = width;
        this.height = height;
        this.left = 0;
        this.top = 0;
        this.right = width;
        this.bottom = height;
        this.viewport = false;
    }

    /** A part of a page of the given size. */
    public PageTile(int width, int height, int left, int top, int right, int bottom) {
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.viewport = true;
    }

    /** True when only a part of the page is shown. */
    public final boolean hasViewport() {
        return viewport;
    }

    /** The visible rectangle. */
    public final PRectangle getBounds() {
        // Turns edges into position and size: left 100, top 50, right 400, bottom 250 gives (100,
        // 50, 300, 200).
        return new PRectangle(left, top, right - left, bottom - top);
    }

    public final int getWidth() {
        // Width of the visible rectangle; getPageWidth gives the full page width.
        return right - left;
    }

    public final int getHeight() {
        return bottom - top;
    }

    public final int getPageWidth() {
        return width;
    }

    public final int getPageHeight() {
        return height;
    }

    /**
     * What moves a box from page pixels into the tile: the visible rectangle, whose corner is the
     * tile's origin.
     */
    public final PRectangle getTransformMode() {
        // Returns a new rectangle equal to getBounds() on every call.
        return getBounds();
    }
}
