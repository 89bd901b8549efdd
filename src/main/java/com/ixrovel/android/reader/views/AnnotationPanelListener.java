/*
 * Adapts the annotations panel's action handler to the reader's annotation presenter, passing the
 * panel's context, book data, DAO, list view and adapter up to the base handler. Opening an
 * annotation sends it through the presenter's sendAnnotation, and removing one calls
 * gotoAnnotation.
 */
package com.ixrovel.android.reader.views;

import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.android.reader.presenters.AnnotationPresenter;
import com.ixrovel.android.reader.presenters.GroupSharePresenter;
import com.ixrovel.core.AnnotationActionHandler;

final class AnnotationPanelListener extends AnnotationActionHandler {

    private final AnnotationPresenter presenter;
    private final GroupSharePresenter sharePresenter;

    AnnotationPanelListener(ReaderAnnotationsPanel panel) {
        super(panel.context, panel.bookInfos, panel.annotationDao, panel.listView, panel.adapter);
        sharePresenter = panel.sharingPresenter;
        presenter = panel.annotationPresenter;
    }

    @Override
    public void onOpen(Annotation annotation) {
        presenter.sendAnnotation(annotation);
    }

    @Override
    public void onRemove(Annotation annotation) {
        presenter.gotoAnnotation(annotation);
    }
}
