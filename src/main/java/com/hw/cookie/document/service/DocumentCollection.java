/*
 * Serves one kind of document to the screens and the synchronisation: discussion and comment calls
 * go to the two DAOs, while saves, deletes, metadata and synchro state go to the
 * AbstractDocumentService handed in by bind. That field starts null, so bind must come before any
 * document-side call. saveComment is where the two sides meet, opening a discussion for the
 * comment's document when it has none.
 */
package com.hw.cookie.document.service;

import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.document.cache.CommentDao;
import com.hw.cookie.document.cache.DiscussionDao;
import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.model.Comment;
import com.hw.cookie.document.model.Discussion;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.model.DocumentComment;
import com.hw.cookie.document.model.SynchroDocument;
import com.hw.cookie.synchro.model.DeleteMode;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroEntry;
import com.hw.cookie.synchro.model.SynchroState;
import com.hw.cookie.synchro.model.SynchroType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The documents of one kind with their discussions and comments: the discussion and comment DAOs,
 * and the document service it is bound to (see {@link AbstractDocumentService#setDiscussionService}).
 */
public final class DocumentCollection<T extends Document2> implements DiscussionService<T>, AnnotationRepository<T>, MetadataManager<T>,
        DocumentHelper<T> {

    private final DiscussionDao discussionDao;

    private final CommentDao commentDao;

    private AbstractDocumentService<T> documents;

    public DocumentCollection(DiscussionDao discussionDao, CommentDao commentDao) {
        this.discussionDao = discussionDao;
        this.commentDao = commentDao;
    }

    @Override
    public void bind(AbstractDocumentService<T> documents) {
        this.documents = documents;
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

    @SuppressWarnings("unchecked")
    @Override
    public T save(T document) {
        // Returns what saveDocument returns, cast unchecked from Document2 to T, not the argument
        // itself.
        return (T) documents.saveDocument(document);
    }

    @Override
    public void update(T document) {
        // The same save as save, with the result dropped.
        documents.saveDocument(document);
    }

    @Override
    public void refresh(T document) {
        documents.refreshDocument(document);
    }

    @Override
    public SynchroState getSynchroState(T document) {
        return documents.checkSynchroState(document);
    }

    @Override
    public void delete(Set<T> set) {
        // Uses DeleteMode.WITH_DEPS; the overload below applies a SynchroAction to the set
        // instead.
        documents.deleteAll(set, DeleteMode.WITH_DEPS);
    }

    @Override
    public void delete(Set<T> set, SynchroAction action) {
        documents.applyActionToAll(set, action);
    }

    @Override
    public List<Metadata2> getMetadataByType(TypeMetadata type) {
        return documents.getMetadataByType(type);
    }

    @Override
    public Metadata2 rename(Metadata2 metadata, String name) {
        return documents.renameMetadata(metadata, name);
    }

    @Override
    public void delete(Metadata2 metadata) {
        documents.deleteMetadata(metadata);
    }

    @Override
    public List<Comment> getComments(T document) {
        return commentDao.findAllForDocument(document);
    }

    @Override
    public boolean needsConfirmation(List<T> documents) {
        for (T document : documents) {
            // Unsaved documents (null id) are skipped; the first document with at least one
            // comment ends the scan with true, and an empty list gives false.
            if (document.getId() != null && countComments(document) > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<DocumentComment> referencesOf(T document) {
        List<DocumentComment> result = new ArrayList<>();
        for (Comment comment : getComments(document)) {
            // Carries over author, creation date and text in getComments order; the update date
            // and discussion are dropped, and a document with no comments gives an empty list.
            DocumentComment shown = new DocumentComment();
            shown.authorId = comment.ownerId;
            shown.date = comment.creationDate;
            shown.text = comment.text;
            result.add(shown);
        }
        return result;
    }

    @Override
    public int countComments(T document) {
        // Looks up by local id only; needsConfirmation skips null ids before it gets here.
        return commentDao.countByDocument(document.getId());
    }

    @Override
    public void saveSynchroDocument(SynchroDocument synchroDocument) {
        T document = documents.getDocument(synchroDocument.id);
        // An unknown id does nothing, and the state is written only when it differs, so repeating
        // a call with the same state writes nothing.
        if (document != null && document.getSynchroState() != synchroDocument.synchroState) {
            documents.setSynchroState(document, synchroDocument.synchroState);
        }
    }

    /** Saves the comment in the discussion of its document, opening the discussion if there is none. */
    @Override
    public void saveComment(Comment comment) {
        // A comment that already has a discussionId is saved as it is.
        if (comment.discussionId == null) {
            // The document must be found when a discussion has to be opened, as its owner is read
            // then.
            T document = documents.getDocument(comment.documentId);
            List<Discussion> discussions = discussionDao.findAllForDocument(document);
            Discussion discussion;
            // If several discussions exist, the first in the DAO's order is used.
            if (discussions.isEmpty()) {
                discussion = new Discussion();
                discussion.uuid = 0;
                discussion.documentId = comment.documentId;
                discussion.documentType = comment.documentType;
                discussion.created = new Date();
                discussion.updated = discussion.created;
                discussion.owner = document.getOwner();
                // Saved before discussion.id is copied to the comment, so the comment takes the id
                // as it stands after the save.
                discussionDao.save(discussion);
            } else {
                discussion = discussions.get(0);
            }
            comment.discussionId = discussion.id;
        }
        commentDao.save(comment);
    }

    @Override
    public void updateComment(Comment comment) {
        // Only the update date changes; creation date and discussion stay as they are.
        comment.updated = new Date();
        commentDao.save(comment);
    }
}
