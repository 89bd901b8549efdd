/*
 * Runs a delete request over annotations as an observable action. request() does the store work
 * and emits the same request back, and onResult then hands it to the caller's callback.
 */
package com.ixrovel.android.library.services;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.hw.cookie.synchro.model.DeleteMode;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.ObservableAction;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes the annotations of a request, off the main thread. When the user keeps the highlights,
 * a highlight only loses its note.
 */
final class AnnotationDeleteTask extends ObservableAction<DeleteRequest<Annotation>> {
    private final Consumer<DeleteRequest<Annotation>> callback;
    private final DeleteRequest<Annotation> request;

    AnnotationDeleteTask(Consumer<DeleteRequest<Annotation>> callback, DeleteRequest<Annotation> request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    protected Observable<DeleteRequest<Annotation>> request() {
        AnnotationManager store = BookariApplication.getInstance().getAnnotationManager();
        // Device-only annotations are handled first, then the cloud ones; both sections get the
        // same treatment.
        List<Annotation> annotations = new ArrayList<>(request.unsyncedSection.documents);
        annotations.addAll(request.syncedSection.documents);
        for (Annotation annotation : annotations) {
            // isChanged is false only when options exist and keepHighlight is set. Then a
            // highlight is saved with its content cleared, while any non-highlight annotation is
            // still deleted with its dependents.
            if (!request.isChanged() && annotation.isHighlight()) {
                annotation.content = null;
                store.save(annotation);
            } else {
                store.delete(annotation, DeleteMode.WITH_DEPS);
            }
        }
        return Observable.just(request);
    }

    @Override
    protected void onResult(DeleteRequest<Annotation> result, ActivityWrapper host) {
        // A failing callback is logged, not rethrown, so result handling does not end in an error.
        try {
            callback.accept(result);
        } catch (Exception e) {
            Logger.error("Delete callback failed", e);
        }
    }
}
