/*
 * Hands the synchronisation the pending discussion and comment records, each set grouped by
 * SynchroAction in an ActionMap and capped by limit. DocumentCollection implements it by asking
 * its two DAOs, and bind gives it the document service it passes document calls on to.
 */
package com.hw.cookie.document.service;

import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroEntry;

/**
 * The discussions and comments of the documents of one service, as the synchronisation sees them.
 */
public interface DiscussionService<T extends Document2> {

    /** Pending updates of discussions, at most limit, by action. */
    ActionMap<SynchroAction, SynchroEntry> getDiscussionSynchroEntries(int limit);

    /**
     * Comment counterpart of getDiscussionSynchroEntries, capped by limit the same way.
     */
    ActionMap<SynchroAction, SynchroEntry> getCommentSynchroEntries(int limit);

    /** Pending deletions of discussions, at most limit, by action. */
    ActionMap<SynchroAction, SynchroEntry> getDeletedDiscussionSynchroEntries(int limit);

    ActionMap<SynchroAction, SynchroEntry> getDeletedCommentSynchroEntries(int limit);

    /** Forgets the cloud side of every discussion and comment. */
    void reset();

    /** Tells the service the documents its discussions are about (set with setDiscussionService). */
    void bind(AbstractDocumentService<T> documents);
}
