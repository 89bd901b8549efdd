/*
 * Holds a comment as exchanged with the cloud and copies it onto a local Comment marked
 * synchronized.
 */
package com.ixrovel.sync.model;

import com.hw.cookie.document.model.Comment;
import com.hw.cookie.synchro.model.SynchroState;

import java.util.Date;

/**
 * A comment of a discussion as the cloud keeps it.
 */
public final class SyncComment extends SyncDocument<Comment> {
    public Integer discussionUuid;
    public String text;
    public Integer owner;
    public long created;

    @Override
    public Comment toLocal(Comment existing) {
        Comment comment = existing != null ? existing : new Comment();
        comment.uuid = uuid;
        comment.revision = revision;
        comment.text = text;
        comment.owner = owner;
        // created is in milliseconds since the epoch, so 0 gives the epoch itself.
        comment.creationDate = new Date(created);
        comment.state = SynchroState.SYNC;
        return comment;
    }
}
