/*
 * Immutable holder passed to the crop view. Only the references are final: the RectF objects can
 * still be changed by whoever holds them.
 */
package com.ixrovel.android.reader.presenters.model;

import android.graphics.RectF;

/** What the crop view shows: the crop frame (null: keep the view's), the margins, the page mode and the automatic crop. */
public final class CropModel {

    public final RectF cropRect;
    public final RectF margins;
    public final boolean pageMode;
    public final boolean autoCrop;

    public CropModel(RectF cropRect, RectF margins, boolean pageMode, boolean autoCrop) {
        this.cropRect = cropRect;
        this.margins = margins;
        this.pageMode = pageMode;
        this.autoCrop = autoCrop;
    }
}
