/*
 * Bridges the tag edit dialog back to an annotation editor: when the edited document's metadata
 * changes, it is cast to an Annotation, saved through the owner's presenter, and then the owner's
 * refresh action is run.
 */
package com.ixrovel.android.reader.listeners;

import com.hw.cookie.document.model.Document2;
import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.android.library.view.TagEditDialog;
import com.ixrovel.util.RunnableUtils;

final class MetadataChangedListener implements TagEditDialog.TagChangeListener {
    private final AnnotationEditor owner;

    @Override
    public final void onMetadataChanged(Document2 d) {
        // The cast throws ClassCastException if the dialog reports a document that is not an
        // Annotation.
        Annotation annotation = (Annotation) d;
        this.owner.presenter.updateAnnotation(annotation);
        RunnableUtils.run(this.owner.refreshAction);
    }

    MetadataChangedListener(AnnotationEditor owner) {
        this.owner = owner;
    }
}
