package com.ixrovel.android.reader.views;

import android.view.View;

import com.ixrovel.android.library.view.HighlightColorPicker;
import com.ixrovel.android.reader.presenters.HighlightPresenter;

/**
 * Sets the presenter's highlight color, from a tagged color button of the highlight panel or from
 * the color the picker returns (the picker's opaque flag is ignored).
 */
final class HighlightColorListener implements View.OnClickListener, HighlightColorPicker.ColorPickCallback {
    private final HighlightPresenter presenter;

    @Override
    public final void onClick(View v) {
        // The clicked view's tag carries the color. The alpha byte is forced to 0xff so the result
        // is always opaque.
        presenter.setCurrentColor(HighlightColorPicker.toColor(v.getTag()) | 0xff000000);
    }

    @Override
    public final void onColorPicked(int color, boolean opaque) {
        presenter.setCurrentColor(color);
    }

    HighlightColorListener(HighlightPresenter presenter) {
        this.presenter = presenter;
    }
}
