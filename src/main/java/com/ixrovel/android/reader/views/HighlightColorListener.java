package com.ixrovel.android.reader.views;

import android.view.View;

import com.ixrovel.android.library.view.HighlightColorPicker;
import com.ixrovel.android.reader.presenters.HighlightPresenter;

final class HighlightColorListener implements View.OnClickListener {
    private final HighlightPresenter presenter;

    @Override
    public final void onClick(View v) {
        // The clicked view's tag carries the color. The alpha byte is forced to 0xff so the result
        // is always opaque.
        presenter.setCurrentColor(HighlightColorPicker.toColor(v.getTag()) | 0xff000000);
    }

    HighlightColorListener(HighlightPresenter presenter) {
        this.presenter = presenter;
    }
}
