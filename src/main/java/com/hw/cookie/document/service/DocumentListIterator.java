/*
 * Wraps the list a service's getAllDocuments gives, taking its iterator once in the constructor
 * and passing hasNext and next straight through; remove is not overridden, so the Iterator default
 * throws UnsupportedOperationException.
 */
package com.hw.cookie.document.service;

import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.model.DocumentIterator;

import java.util.Iterator;

/**
 * Walks over the documents of a service, as they are when the walk starts.
 */
final class DocumentListIterator<T extends Document2> implements DocumentIterator<T> {

    private final Iterator<T> documents;

    DocumentListIterator(AbstractDocumentService<T> service) {
        this.documents = service.getAllDocuments().iterator();
    }

    @Override
    public boolean hasNext() {
        return documents.hasNext();
    }

    @Override
    public T next() {
        return documents.next();
    }
}
