/*
 * Common document operations, each taking the service's own type T. In DocumentCollection every
 * one forwards to the bound document service, except updateComment, which stamps the update date
 * and saves through the comment DAO; delete without an action uses DeleteMode.WITH_DEPS.
 */
package com.hw.cookie.document.service;

import com.hw.cookie.document.model.Comment;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroState;

import java.util.Set;

/**
 * The operations the screens run on the documents of one kind.
 */
public interface DocumentService<T extends Document2> {

    /** Follows a deletion of several documents, and may stop it between two documents. */
    interface DeleteCallback {
        void onDeleted(Document2 document);

        boolean isCancelled();
    }

    T save(T document);

    void update(T document);

    void refresh(T document);

    SynchroState getSynchroState(T document);

    void delete(Set<T> documents);

    /** Deletes the documents with the given cloud action (from the cloud only, or everywhere). */
    void delete(Set<T> documents, SynchroAction action);

    void updateComment(Comment comment);
}
