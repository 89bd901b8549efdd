package com.ixrovel.android.reader.views;

import android.view.View;

/**
 * Hides the page's lock view through the owning tab's panel controller.
 */
final class ShowAnnotationsClickListener implements View.OnClickListener {
    private final ReaderAnnotationsPanel.AnnotationsTab owner;

    @Override
    public final void onClick(View v) {
        owner.panel.annotationsController.hideLockView();
    }

    ShowAnnotationsClickListener(ReaderAnnotationsPanel.AnnotationsTab owner) {
        this.owner = owner;
    }
}
