package com.hw.cookie.document.model;

import java.util.Iterator;

/**
 * Walks over the documents (or the metadata) of a document service.
 */
public interface DocumentIterator<T> extends Iterator<T> {
}
