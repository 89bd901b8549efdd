/*
 * Stores each metadata value received from the cloud in the repository, marked as synchronized,
 * and then flushes the document callback's cache so that cached documents are read again.
 */
package com.ixrovel.sync.local;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.service.DocumentCallback;
import com.hw.cookie.document.service.DocumentSynchroHandler;
import com.hw.cookie.synchro.model.SynchroState;
import com.hw.cookie.synchro.model.SynchroType;
import com.ixrovel.sync.DocumentSyncer;
import com.ixrovel.sync.model.SyncMetadata;

/**
 * Saves the metadata values (authors, collections, tags...) received from the cloud; the
 * documents' caches are flushed so they show them.
 */
public final class MetadataSyncer extends DocumentSyncer<Metadata2, SyncMetadata> {
    private final DocumentSynchroHandler<? extends Document2> repository;
    private final DocumentCallback<? extends Document2> callback;
    public final SynchroType type;

    /**
     * The generic constructor ties the repository and the callback to the same document type.
     */
    public <T extends Document2> MetadataSyncer(DocumentSynchroHandler<T> repository, DocumentCallback<T> callback, SynchroType type) {
        this.repository = repository;
        this.callback = callback;
        this.type = type;
    }

    @Override
    public Metadata2 save(SyncMetadata remote) {
        Metadata2 metadata = remote.toLocal(null);
        // Marked SYNC before saving, so the value is stored as already in step with the cloud.
        metadata.syncState = SynchroState.SYNC;
        Metadata2 saved = repository.saveMetadata(metadata);
        // The cache is flushed after every save, once per received value. The method returns the
        // repository's saved copy, not the converted one.
        callback.flushCache();
        return saved;
    }
}
