/*
 * Row listener for notebook annotations. Adding, removing and changing all go through changed,
 * which raises the notebook's refresh flag and then forwards the single annotation to the
 * listener. Of the constructor's arguments, only the listener is kept.
 */
package com.ixrovel.android.library.activities;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.ixrovel.android.library.ui.adapters.ItemListener;

/**
 * The notebook list's row actions: a note added, changed or removed from a row is passed on to
 * the screen, which lists the notes again.
 */
final class AnnotationListHost implements ItemListener<Annotation> {
    private final AnnotationChangeListener listener;

    AnnotationListHost(NotebookActivity activity, AnnotationManager annotations, AnnotationChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemAdded(Annotation item) {
        changed(item);
    }

    @Override
    public void onItemRemoved(Annotation item) {
        changed(item);
    }

    @Override
    public void onItemChanged(Annotation item) {
        changed(item);
    }

    private void changed(Annotation item) {
        // A static call, so the refresh flag concerns the notebook screen as a whole, not this
        // instance.
        NotebookActivity.notifyMustRefresh();
        listener.onAnnotationsChanged(item);
    }
}
