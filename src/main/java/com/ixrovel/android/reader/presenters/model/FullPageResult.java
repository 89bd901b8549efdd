/*
 * Immutable holder for a page rendered for cropping. The two sizes let a receiver relate the
 * page's natural size to its size with margins, and fullPageMode tells which of them was asked
 * for.
 */
package com.ixrovel.android.reader.presenters.model;

import android.graphics.Bitmap;

import com.hw.jpaper.util.PRectangle;

/** A whole page rendered for cropping: its bitmap, its natural size, its full size (margins included) and whether the full page was asked. */
public final class FullPageResult {

    public final Bitmap bitmap;
    public final PRectangle pageSize;
    public final PRectangle fullPageSize;
    public final boolean fullPageMode;

    public FullPageResult(Bitmap bitmap, PRectangle pageSize, PRectangle fullPageSize, boolean fullPageMode) {
        this.bitmap = bitmap;
        this.pageSize = pageSize;
        this.fullPageSize = fullPageSize;
        this.fullPageMode = fullPageMode;
    }
}
