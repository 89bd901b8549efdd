/*
 * Adds comment access to a document service; DocumentCollection implements it through its comment
 * DAO, saving each new comment into its document's discussion and opening one when needed.
 */
package com.hw.cookie.document.service;

import com.hw.cookie.document.model.Comment;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.model.SynchroDocument;

import java.util.List;

/**
 * A document service that also keeps the discussions of its documents.
 */
public interface DocumentRepository<T extends Document2> extends DocumentService<T> {

    int countComments(T document);

    /** The comments of the document's discussion. */
    List<Comment> getComments(T document);

    /** Records the document's synchro state before a comment is attached to it. */
    void saveSynchroDocument(SynchroDocument document);

    void saveComment(Comment comment);
}
