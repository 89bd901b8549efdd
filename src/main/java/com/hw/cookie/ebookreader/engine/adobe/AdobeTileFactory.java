/*
 * Computes page tiles from one fitting scale: the smaller of the two box-to-size ratios is applied
 * to the whole page, and for an area also to its origin and size to give the tile's visible
 * rectangle in scaled page pixels. Both methods are static arithmetic with no shared state.
 */
package com.hw.cookie.ebookreader.engine.adobe;

import com.hw.cookie.ebookreader.model.PageTile;
import com.hw.jpaper.util.PRectangle;

/** Makes the tiles a page is rendered with, fitting a page or a part of it into a size. */
public final class AdobeTileFactory {

    private AdobeTileFactory() {
    }

    /** The whole page, scaled to fit in maxWidth x maxHeight. */
    public static PageTile createTile(PRectangle pageSize, int maxWidth, int maxHeight) {
        // The smaller ratio wins so both sides fit: a 600x800 page in 300x300 gives min(0.5,
        // 0.375) = 0.375, a 225x300 tile.
        float scale = Math.min((float) maxWidth / pageSize.width, (float) maxHeight / pageSize.height);
        return new PageTile(Math.round(pageSize.width * scale), Math.round(pageSize.height * scale));
    }

    /** The given area of the page, scaled so that it fits the screen. */
    public static PageTile createTileForArea(PRectangle pageSize, int screenWidth, int screenHeight, PRectangle area) {
        float scale = Math.min((float) screenWidth / area.width, (float) screenHeight / area.height);
        // The area's origin scales by the same factor as the page, so left/top mark where the area
        // starts in the scaled page; area x = 100 at scale 2 gives left 200.
        int left = Math.round(area.x * scale);
        int top = Math.round(area.y * scale);
        return new PageTile(Math.round(pageSize.width * scale), Math.round(pageSize.height * scale),
                left, top, left + Math.round(area.width * scale), top + Math.round(area.height * scale));
    }
}
