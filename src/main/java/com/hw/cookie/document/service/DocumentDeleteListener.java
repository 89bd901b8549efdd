/*
 * Typed to the service's documents, so the listener gets the removed one as T.
 */
package com.hw.cookie.document.service;

import com.hw.cookie.document.model.Document2;

/**
 * Told when a document is removed from its service.
 */
public interface DocumentDeleteListener<T extends Document2> {

    void onDocumentDeleted(T document);
}
