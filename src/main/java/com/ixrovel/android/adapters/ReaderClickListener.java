/*
 * Click listener for an application dictionary icon that has the presenter open the annotation's
 * word in the dictionary screen.
 */
package com.ixrovel.android.adapters;

import android.view.View;

import com.hw.cookie.ebookreader.model.Annotation;

final class ReaderClickListener implements View.OnClickListener {

    private final AnnotationPresenter presenter;
    private final Annotation document;

    ReaderClickListener(AnnotationPresenter presenter, Annotation annotation) {
        this.presenter = presenter;
        document = annotation;
    }

    @Override
    public final void onClick(View view) {
        // Goes to the same dictionary intent as the highlight click.
        presenter.openReaderFromClick(document);
    }
}
