/*
 * Applies AbstractSyncDelete to notebook annotations: the base class drives the run, and this
 * subclass supplies the annotation synchronizer and the annotation service from the application's
 * library services.
 */
package com.ixrovel.android.library.services.deletion;

import com.hw.cookie.document.service.DocumentService;
import com.hw.cookie.document.service.DocumentSynchroHandler;
import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.callbacks.LibraryComponent;
import com.ixrovel.android.library.services.sync.AbstractSyncDelete;
import com.ixrovel.android.library.services.sync.BaseSynchronizer;

import java.util.HashSet;
import java.util.Set;

/**
 * Syncs or deletes the notes selected in the notebook, through the cloud.
 */
public final class SelectionDeleter extends AbstractSyncDelete<Annotation> {

    public SelectionDeleter(Set<Annotation> annotations, LibraryComponent library, MnoActivity activity, Runnable runnable) {
        // The selection is copied into a new HashSet, so later changes to the caller's set do not
        // change what is handled.
        super(new HashSet<>(annotations), BookariApplication.getInstance().libraryServices, activity, runnable);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected BaseSynchronizer<Annotation> getSynchronizer() {
        // The annotation manager is cast, unchecked, to a synchronization handler. Each call
        // builds a new synchronizer bound to the activity, the callback and the cloud service.
        DocumentSynchroHandler<Annotation> notes = (DocumentSynchroHandler<Annotation>) appComponent.getAnnotationManager();
        return new BaseSynchronizer<Annotation>(activity, runnable, appComponent.getCloudService(), notes, true) {
        };
    }

    @Override
    protected DocumentService<Annotation> getService() {
        return appComponent.getAnnotationService();
    }
}
