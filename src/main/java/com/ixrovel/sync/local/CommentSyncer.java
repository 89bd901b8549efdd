/*
 * Converts a comment received from the cloud into a new local Comment; save always builds a fresh
 * one and stores nothing itself.
 */
package com.ixrovel.sync.local;

import com.hw.cookie.document.model.Comment;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.service.DocumentSynchroHandler;
import com.ixrovel.sync.DocumentSyncer;
import com.ixrovel.sync.model.SyncComment;

/**
 * Turns the comments received from the cloud into local ones.
 */
public final class CommentSyncer extends DocumentSyncer<Comment, SyncComment> {
    private final DocumentSynchroHandler<? extends Document2> repository;

    public CommentSyncer(DocumentSynchroHandler<? extends Document2> repository) {
        this.repository = repository;
    }

    @Override
    public Comment save(SyncComment remote) {
        // Passing null makes toLocal create a new comment rather than update an existing one.
        return remote.toLocal(null);
    }
}
