/*
 * Converts a cloud discussion into a new local Discussion and links it to the local document whose
 * cloud uuid the record names, looked up in the repository.
 */
package com.ixrovel.sync.local;

import com.hw.cookie.document.model.Discussion;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.service.DocumentSynchroHandler;
import com.ixrovel.sync.DocumentSyncer;
import com.ixrovel.sync.model.SyncDiscussion;

/**
 * Turns the discussions received from the cloud into local ones of the repository's documents.
 */
public final class DiscussionSyncer extends DocumentSyncer<Discussion, SyncDiscussion> {
    private final DocumentSynchroHandler<? extends Document2> repository;

    public DiscussionSyncer(DocumentSynchroHandler<? extends Document2> repository) {
        this.repository = repository;
    }

    @Override
    public Discussion save(SyncDiscussion remote) {
        Discussion discussion = remote.toLocal(null);
        // Only a null uuid skips the lookup. When the repository finds no document, the discussion
        // gets a null document id instead of failing.
        Document2 document = remote.documentUuid == null ? null : repository.findDocument(remote.documentUuid);
        discussion.documentId = document == null ? null : document.id;
        return discussion;
    }
}
