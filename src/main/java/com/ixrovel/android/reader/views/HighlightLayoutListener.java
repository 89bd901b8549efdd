package com.ixrovel.android.reader.views;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lays the highlight panel's color buttons out again after each layout change of the panel.
 */
final class HighlightLayoutListener implements View.OnLayoutChangeListener {
    private final HighlightPanel panel;
    private final ViewGroup buttonsPanel;

    HighlightLayoutListener(HighlightPanel panel, ViewGroup buttonsPanel) {
        this.panel = panel;
        this.buttonsPanel = buttonsPanel;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        panel.layoutButtons(buttonsPanel);
    }
}
