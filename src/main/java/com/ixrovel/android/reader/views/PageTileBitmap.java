package com.ixrovel.android.reader.views;

import android.graphics.Bitmap;

import com.hw.cookie.ebookreader.model.PageTile;
import com.ixrovel.android.reader.model.BitmapPool;
import com.ixrovel.android.reader.model.PageBitmap;

/**
 * A high resolution tile of a zoomed page, drawn over the page bitmap. Its bitmap comes from the
 * pool and goes back to it when the tile is recycled.
 */
public final class PageTileBitmap extends PageBitmap {
    private final BitmapPool pool;

    public PageTileBitmap(PageBitmap model, Bitmap bitmap, BitmapPool pool) {
        super(model, bitmap);
        this.pool = pool;
    }

    /** True when the request is on a page of the same size and inside this tile. */
    public boolean fitsTile(PageTile request) {
        return request.width == tile.width && request.height == tile.height
                && request.left >= tile.left && request.top >= tile.top
                && request.right <= tile.right && request.bottom <= tile.bottom;
    }

    public void recycle() {
        pool.release(bitmap);
    }
}
