package com.ixrovel.android.reader.model;

import android.graphics.Bitmap;

import com.hw.cookie.ebookreader.model.PageTile;

/**
 * Pairs a rendered bitmap with its page index and tile geometry; the bitmap may be null, which
 * recycleBitmap tolerates.
 */
public class PageBitmap {
    public final boolean active;
    public final Bitmap bitmap;
    public final int index;
    public final PageTile document;

    public PageBitmap(int index2, PageTile document2, Bitmap bitmap2, boolean active2) {
        this.index = index2;
        this.document = document2;
        this.bitmap = bitmap2;
        this.active = active2;
    }

    /**
     * Copies index, tile and active flag from the model and swaps only the bitmap.
     */
    public PageBitmap(PageBitmap model, Bitmap bitmap2) {
        this(model.index, model.document, bitmap2, model.active);
    }

    public void recycleBitmap() {
        // A null bitmap is skipped, so calling this on a model without a bitmap is harmless.
        if (this.bitmap != null) {
            this.bitmap.recycle();
        }
    }
}
