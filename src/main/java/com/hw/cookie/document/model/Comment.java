/*
 * Holds one comment: its ids, revision and synchro state, the document and discussion it belongs
 * to, the comment it answers, its author, HTML text, mark and dates. The second constructor takes
 * the document's id and synchro type from a SynchroDocument and dates the comment now.
 */
package com.hw.cookie.document.model;

import com.hw.cookie.synchro.model.SynchroState;
import com.hw.cookie.synchro.model.SynchroType;

import java.util.Date;

/**
 * A row of the comment table: a comment in the discussion of a document.
 */
public final class Comment {

    public Integer id;

    public Integer uuid;

    public int revision;

    public SynchroState state = SynchroState.LOCAL;

    public Date creationDate;

    public Date updated;

    public Integer documentId;

    public SynchroType documentType;

    public CommentType type = CommentType.COMMENT;

    public Integer discussionId;

    public Integer answerToId;

    /** Cloud account of the author. */
    public Integer ownerId;

    /** The comment, in HTML. */
    public String text;

    public Integer mark;

    /** Cloud account that owns the commented document. */
    public Integer owner;

    public Comment() {
    }

    /** A new comment by the given author on the given document, dated now. */
    public Comment(SynchroDocument document, Integer ownerId) {
        this.documentId = document.id;
        this.documentType = document.type;
        this.ownerId = ownerId;
        this.creationDate = new Date();
        // Shares the creation Date object; updateComment later assigns a fresh Date instead of
        // changing this one, so the creation date stays as it was.
        this.updated = this.creationDate;
    }
}
