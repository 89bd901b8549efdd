package com.ixrovel.android.reader.views;

import android.graphics.Bitmap;

import com.hw.cookie.ebookreader.model.PageTile;
import com.ixrovel.android.reader.model.BitmapPool;
import com.ixrovel.android.reader.model.PageBitmap;

public final class BitmapPageModel extends PageBitmap {
    private final BitmapPool callback;
    private final boolean initialized;

    public BitmapPageModel(PageBitmap source, Bitmap bitmap, BitmapPool callback) {
        super(source, bitmap);
        this.callback = callback;
        this.initialized = true;
    }

    /**
     * Hands the bitmap back to the pool instead of recycling it here.
     */
    @Override
    public final void recycleBitmap() {
        callback.release(bitmap);
    }

    /**
     * True when the tile equals this page's tile area or lies wholly inside it. Shared edges
     * count as inside.
     */
    public final boolean containsRect(PageTile tile) {
        return this.tile.equals(tile) || (this.tile.left <= tile.left && this.tile.top <= tile.top && this.tile.bottom >= tile.bottom && this.tile.right >= tile.right);
    }
}
