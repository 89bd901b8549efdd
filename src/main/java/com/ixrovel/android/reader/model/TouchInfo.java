/*
 * Holds one touch as the page view captured it: view pixels (x, y), page coordinates (pageX,
 * pageY), the tile shown and the page model if it is loaded. Every field is final except location,
 * which is filled in once the engine position is resolved.
 */
package com.ixrovel.android.reader.model;

import com.hw.cookie.ebookreader.model.PageTile;
import com.ixrovel.pages.PageModel;

/**
 * A touch on the page view: the page touched and where, in view and in page coordinates.
 */
public final class TouchInfo {
    public final int pageIndex;
    /** Index of the page within a two-page spread (0 left, 1 right). */
    public final int spreadIndex;
    /** The page model under the touch, null when the page is not loaded. */
    public final PageModel pageModel;
    public final int x;
    public final int y;
    public final int pageX;
    public final int pageY;
    /** The part of the page shown when touched. */
    public final PageTile tile;
    /** The page the zone coordinates lie on (side-zone selection); the touched page by default. */
    public final int page;
    /** The other page of a two-page spread; the touched page by default. */
    public final int secondPageIndex;
    /** The touch in the coordinates of the zone shown (side-zone selection). */
    public final int zoneX;
    public final int zoneY;
    /** The engine position under the touch, once resolved. */
    public String location;

    public TouchInfo(int pageIndex, int spreadIndex, PageModel pageModel, int x, int y, int pageX, int pageY, PageTile tile) {
        // Short form: the second page is the touched page, the zone coordinates copy pageX and
        // pageY, and no viewport is given.
        this(pageIndex, spreadIndex, pageIndex, pageModel, x, y, pageX, pageY, null, pageX, pageY, tile);
    }

    /** A touch with the other page of the spread, the visible part of the page and the zone coordinates. */
    public TouchInfo(int pageIndex, int spreadIndex, int secondPageIndex, PageModel pageModel, int x, int y, int pageX, int pageY,
                     PageTile viewport, int zoneX, int zoneY, PageTile tile) {
        this.pageIndex = pageIndex;
        // page is always set to pageIndex, in both constructors.
        this.page = pageIndex;
        this.secondPageIndex = secondPageIndex;
        this.zoneX = zoneX;
        this.zoneY = zoneY;
        this.spreadIndex = spreadIndex;
        this.pageModel = pageModel;
        this.x = x;
        this.y = y;
        this.pageX = pageX;
        this.pageY = pageY;
        this.tile = tile;
    }

    /** Distance to another touch, in view pixels. */
    public double distanceTo(TouchInfo other) {
        // Uses view coordinates only; touches at (0, 0) and (3, 4) are 5.0 apart whatever pages
        // they lie on.
        return Math.hypot(x - other.x, y - other.y);
    }

    @Override
    public String toString() {
        // location prints as null until something resolves it.
        return "TouchInfo{page=" + pageIndex + ", x=" + x + ", y=" + y + ", location=" + location + '}';
    }
}
