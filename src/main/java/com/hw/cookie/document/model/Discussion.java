/*
 * One discussion row, the thread a document's comments join; DocumentCollection.saveComment opens
 * one, with uuid 0 and the document's owner, when a comment is saved on a document that has none.
 */
package com.hw.cookie.document.model;

import com.hw.cookie.synchro.model.SynchroState;
import com.hw.cookie.synchro.model.SynchroType;

import java.util.Date;

/**
 * A row of the discussion table: the discussion opened on a document, which its comments join.
 */
public final class Discussion {

    public Integer id;

    public Integer uuid;

    public int revision;

    public SynchroState state = SynchroState.LOCAL;

    public Date created;

    public Date updated;

    public Integer documentId;

    public SynchroType documentType;

    public boolean notify;

    public boolean isPrivate;

    public Integer mark;

    /** Cloud account that owns the discussed document. */
    public Integer owner;
}
