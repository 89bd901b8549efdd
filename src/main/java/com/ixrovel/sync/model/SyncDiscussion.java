/*
 * Holds a discussion as exchanged with the cloud; toLocal copies its fields onto a local
 * Discussion and marks it synchronized.
 */
package com.ixrovel.sync.model;

import com.hw.cookie.document.model.Discussion;
import com.hw.cookie.synchro.model.SynchroState;
import com.hw.cookie.synchro.model.SynchroType;

/**
 * The discussion of a document as the cloud keeps it.
 */
public final class SyncDiscussion extends SyncDocument<Discussion> {
    public Integer documentUuid;
    public SynchroType documentType;
    public boolean isPrivate;
    public Integer owner;

    @Override
    public Discussion toLocal(Discussion existing) {
        // The document uuid is not copied here; DiscussionSyncer resolves it to a local document
        // id after this call.
        Discussion discussion = existing != null ? existing : new Discussion();
        discussion.uuid = uuid;
        discussion.revision = revision;
        discussion.documentType = documentType;
        discussion.isPrivate = isPrivate;
        discussion.owner = owner;
        discussion.state = SynchroState.SYNC;
        return discussion;
    }
}
