/*
 * Click listener for a sketch thumbnail that opens the annotation in the note drawing editor
 * through the presenter.
 */
package com.ixrovel.android.adapters;

import android.view.View;

import com.hw.cookie.ebookreader.model.Annotation;

final class NoteClickListener implements View.OnClickListener {

    private final AnnotationPresenter presenter;
    private final Annotation document;

    NoteClickListener(AnnotationPresenter presenter, Annotation annotation) {
        this.presenter = presenter;
        document = annotation;
    }

    @Override
    public final void onClick(View view) {
        // Opens the drawing editor for this annotation through the presenter.
        presenter.openNote(document);
    }
}
