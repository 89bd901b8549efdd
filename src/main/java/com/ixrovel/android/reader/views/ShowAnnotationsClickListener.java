package com.ixrovel.android.reader.views;

import android.view.View;

/**
 * Opens the annotations list through the owning tab's panel controller.
 */
final class ShowAnnotationsClickListener implements View.OnClickListener {
    private final ReaderAnnotationsPanel.AnnotationsTab owner;

    @Override
    public final void onClick(View v) {
        owner.panel.annotationsController.showAnnotations();
    }

    ShowAnnotationsClickListener(ReaderAnnotationsPanel.AnnotationsTab owner) {
        this.owner = owner;
    }
}
