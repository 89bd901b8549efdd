/*
 * Pairs a page index and tile with a rendered bitmap and an active flag, all in final fields; the
 * second constructor copies index, tile and flag from another instance but takes a new bitmap.
 */
package com.ixrovel.android.reader.model;

import android.graphics.Bitmap;

import com.hw.cookie.ebookreader.model.PageTile;

public class PageBitmap {
    public final boolean active;
    public final Bitmap bitmap;
    public final int index;
    public final PageTile tile;

    public PageBitmap(int index, PageTile tile, Bitmap bitmap, boolean active) {
        this.index = index;
        this.tile = tile;
        this.bitmap = bitmap;
        this.active = active;
    }

    public PageBitmap(PageBitmap model, Bitmap bitmap) {
        this(model.index, model.tile, bitmap, model.active);
    }

    /**
     * Does nothing when no bitmap is held; after recycling, the bitmap field still refers to the
     * recycled object.
     */
    public void recycleBitmap() {
        if (this.bitmap != null) {
            this.bitmap.recycle();
        }
    }
}
