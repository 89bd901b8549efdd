package com.ixrovel.android.reader.views;

import com.ixrovel.android.library.view.HighlightColorPicker;

/**
 * Forwards a picked highlight color position to the presenter; the opaque flag is ignored.
 */
final class HighlightColorListener implements HighlightColorPicker.ColorPickCallback {

    final BaseReaderView readerView;

    HighlightColorListener(BaseReaderView baseReaderView) {
        readerView = baseReaderView;
    }

    @Override
    public void onColorPicked(int position, boolean opaque) {
        this.readerView.presenter.getPresenter().selectColor(position);
    }
}
