/*
 * Adds to metadata management the callback that loads the documents and manages their collections.
 */
package com.hw.cookie.document.service;

import com.hw.cookie.document.model.Document2;

/**
 * Gives a screen the metadata and the collections of its documents.
 */
public interface DocumentProvider<T extends Document2> extends MetadataManager<T> {

    DocumentCallback<T> getCallback();
}
