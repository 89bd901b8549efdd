/*
 * Base of the classes that send documents to the cloud. onSync marks a non-empty collection as
 * pending in the document handler and then starts the background sync of the one cloud service.
 * onSyncRequested does the same and then runs the caller's runnable. The activity constructor
 * keeps the activity and runnable; the context constructor has neither, so only onSync fits it.
 */
package com.ixrovel.android.library.services.sync;

import android.content.Context;

import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.service.DocumentSynchroHandler;
import com.ixrovel.android.cloud.services.BackgroundSyncService;
import com.ixrovel.android.cloud.services.SyncServiceType;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.util.RunnableUtils;

import java.util.Collection;
import java.util.Collections;

/**
 * Puts documents in the cloud: they are marked to be synced and a sync is started. The runnable
 * runs once the request is handled.
 *
 * @param <T> the documents
 */
public abstract class BaseSynchronizer<T extends Document2> {
    protected final MnoActivity activity;
    protected final Context context;
    protected final Runnable runnable;
    protected final CloudService cloudService;
    protected final DocumentSynchroHandler<T> documents;
    /** The library (its root folder). */
    protected final Book2 library = Book2.getInstance();

    protected BaseSynchronizer(MnoActivity activity, Runnable runnable, CloudService cloudService,
                               DocumentSynchroHandler<T> documents, boolean fromActivity) {
        this.activity = activity;
        // With the activity constructor, the activity also serves as the context for starting the
        // sync.
        this.context = activity;
        this.runnable = runnable;
        this.cloudService = cloudService;
        this.documents = documents;
    }

    protected BaseSynchronizer(Context context, CloudService cloudService, DocumentSynchroHandler<T> documents, boolean fromActivity) {
        // Built without an activity, so activity and runnable are null.
        this.activity = null;
        this.context = context;
        this.runnable = null;
        this.cloudService = cloudService;
        this.documents = documents;
    }

    /** The user asked for the documents to be synced. */
    public void onSyncRequested(Collection<T> collection) {
        // The marking and sync start come before the runnable, so the runnable sees the documents
        // already pending.
        onSync(collection);
        // The runnable runs even when the collection was empty and nothing was synced.
        RunnableUtils.run(runnable);
    }

    /** Marks the documents to be synced and starts a sync of the cloud. */
    public void onSync(Collection<T> collection) {
        // An empty collection marks nothing and starts no sync.
        if (collection.isEmpty()) {
            return;
        }
        documents.markPendingSync(collection);
        // Only the Bookari cloud service is started, whatever other sync services exist.
        BackgroundSyncService.startSync(context, Collections.singleton(SyncServiceType.BOOKARI_CLOUD));
    }
}
