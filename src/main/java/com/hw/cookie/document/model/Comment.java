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

    public Date created;

    public Date updated;

    public Integer documentId;

    public SynchroType documentType;

    public CommentType type = CommentType.COMMENT;

    public Integer discussionId;

    public Integer answerToId;

    public Integer authorUuid;

    public String htmlContent;

    public Integer mark;

    /** Cloud account that owns the commented document. */
    public Integer owner;

    public Comment() {
    }

    /** A new comment by the given author on the given document, dated now. */
    public Comment(SynchroDocument document, Integer authorUuid) {
        this.documentId = document.id;
        this.documentType = document.type;
        this.authorUuid = authorUuid;
        this.created = new Date();
        this.updated = this.created;
    }
}
