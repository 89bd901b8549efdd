/*
 * Annotation version of the delete flow. It supplies the annotation document type, the plural
 * label and the confirmation text used by DocumentDeleter.delete. Once the user confirms,
 * performDelete records whether the request was changed and runs an AnnotationDeleteTask on the
 * host.
 */
package com.ixrovel.android.library.services;

import com.hw.cookie.document.model.DocumentType;
import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.assimil.de.en_uk.german.R;

import io.reactivex.functions.Consumer;

import java.util.Collection;

public final class AnnotationDeleter extends DocumentDeleter<Annotation> {
    /**
     * Set from the confirmed request in performDelete, so it reflects the isChanged value of the
     * latest deletion and stays false until one has run.
     */
    public boolean changed;

    public AnnotationDeleter(ActivityWrapper activity, Runnable onDeletingAnnotations, Consumer<DeleteRequest<Annotation>> annotationDeletedConsumer) {
        super(activity, onDeletingAnnotations, annotationDeletedConsumer);
    }

    @Override
    protected final DocumentType documentType() {
        return DocumentType.ANNOTATION;
    }

    @Override
    public final String pluralLabel(int i) {
        return context.getResources().getQuantityString(R.plurals.plural_annotation, i);
    }

    @Override
    public final void performDelete(DeleteRequest<Annotation> deleteRequest) {
        changed = deleteRequest.isChanged();
        // The task reports to the callback given to the constructor; this method only starts it.
        new AnnotationDeleteTask(callback, deleteRequest).execute(host);
    }

    @Override
    protected final String deleteMessage(Collection<Annotation> annotations) {
        // The count goes in as text, so deleting three annotations passes "3" into the
        // delete_annotations string.
        return context.getString(R.string.delete_annotations, Integer.toString(annotations.size()));
    }
}
