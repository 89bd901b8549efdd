/*
 * Keeps one annotation and, on tap, passes it to the presenter's openReaderFromAction; the
 * presenter decides what opening it means.
 */
package com.ixrovel.android.adapters;

import android.view.View;

import com.hw.cookie.ebookreader.model.Annotation;

/**
 * A dictionary citation of an application dictionary: opens the word in the dictionary app.
 */
final class HighlightClickListener implements View.OnClickListener {
    private final AnnotationPresenter presenter;
    private final Annotation annotation;

    HighlightClickListener(AnnotationPresenter presenter, Annotation annotation) {
        this.presenter = presenter;
        this.annotation = annotation;
    }

    @Override
    public final void onClick(View view) {
        // The annotation is fixed at construction, so each row needs its own listener.
        presenter.openReaderFromAction(annotation);
    }
}
