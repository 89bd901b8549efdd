/*
 * Gives a sync run the local changes of one synchro type by passing each query to the document
 * repository, with the type fixed at construction.
 */
package com.ixrovel.sync.local;

import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.service.DocumentSynchroHandler;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroEntry;
import com.hw.cookie.synchro.model.SynchroInfo;
import com.hw.cookie.synchro.model.SynchroType;

import java.util.Collection;

/**
 * The local changes of one kind of document waiting for the cloud.
 */
public final class LocalChanges {
    /**
     * Shared by all three queries, so every query reads the same repository's state.
     */
    private final DocumentSynchroHandler<? extends Document2> repository;
    public final SynchroType type;

    public LocalChanges(DocumentSynchroHandler<? extends Document2> repository, SynchroType type) {
        this.repository = repository;
        this.type = type;
    }

    /** The changed documents' entries, by action (at most limit). */
    public ActionMap<SynchroAction, SynchroEntry> getChanges(int limit) {
        // Changes and deletions come from separate queries, so a run must ask for both to see
        // everything of this type.
        return repository.getSynchroInfoForType(limit, type);
    }

    /** The deleted documents' entries, by action (at most limit). */
    public ActionMap<SynchroAction, SynchroEntry> getDeleted(int limit) {
        return repository.getDeletedSynchroInfo(limit, type);
    }

    /** The files waiting to be uploaded. */
    public Collection<SynchroInfo> getUploadQueue() {
        // Unlike the other two queries, this one is not narrowed to the type: it returns the
        // repository's whole upload queue.
        return repository.getUploadQueue();
    }
}
