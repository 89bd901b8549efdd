/*
 * Pushes each emitted CropModel into the crop view. A null cropRect keeps the current rectangle,
 * while margins, page mode and auto-crop are always overwritten.
 */
package com.ixrovel.android.reader.views;

import com.ixrovel.android.reader.presenters.model.CropModel;

import io.reactivex.functions.Consumer;

final class CropViewUpdater implements Consumer {
    private final CropView cropView;

    CropViewUpdater(CropView cropView) {
        this.cropView = cropView;
    }

    @Override
    public final void accept(Object obj) {
        CropView cropView2 = cropView;
        // Any value that is not a CropModel throws ClassCastException here.
        CropModel cropModel = (CropModel) obj;
        if (cropModel.cropRect != null) {
            cropView2.setCropRect(cropModel.cropRect);
        }
        cropView2.margins = cropModel.margins;
        cropView2.pageMode = cropModel.pageMode;
        cropView2.setAutoCrop(cropModel.autoCrop);
    }
}
