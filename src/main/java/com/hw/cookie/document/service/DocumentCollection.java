package com.hw.cookie.document.service;

import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.document.cache.CommentDao;
import com.hw.cookie.document.cache.DiscussionDao;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroEntry;
import com.hw.cookie.synchro.model.SynchroType;

/**
 * The discussions and comments of one kind of documents, through their DAOs.
 */
public final class DocumentCollection<T extends Document2> implements DiscussionService<T> {

    private final DiscussionDao discussionDao;

    private final CommentDao commentDao;

    public DocumentCollection(DiscussionDao discussionDao, CommentDao commentDao) {
        this.discussionDao = discussionDao;
        this.commentDao = commentDao;
    }

    @Override
    public ActionMap<SynchroAction, SynchroEntry> getDiscussionSynchroEntries(int limit) {
        return discussionDao.synchro.getActions(SynchroType.DISCUSSION, limit);
    }

    @Override
    public ActionMap<SynchroAction, SynchroEntry> getCommentSynchroEntries(int limit) {
        return commentDao.synchro.getActions(SynchroType.COMMENT, limit);
    }

    @Override
    public ActionMap<SynchroAction, SynchroEntry> getDeletedDiscussionSynchroEntries(int limit) {
        return discussionDao.synchro.getDeletedSynchroEntries(SynchroType.DISCUSSION, limit);
    }

    @Override
    public ActionMap<SynchroAction, SynchroEntry> getDeletedCommentSynchroEntries(int limit) {
        return commentDao.synchro.getDeletedSynchroEntries(SynchroType.COMMENT, limit);
    }

    /** Discussions go first, so the comments left without one go with them. */
    @Override
    public void reset() {
        discussionDao.purgeOrphans();
        commentDao.purgeOrphans();
    }
}
