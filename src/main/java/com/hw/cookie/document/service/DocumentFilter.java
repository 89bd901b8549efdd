/*
 * Generic in the document type, so onLoaded receives each loaded document as T; the other three
 * calls carry no data.
 */
package com.hw.cookie.document.service;

import com.hw.cookie.document.model.Document2;

/**
 * Follows the loading of a library: each document loaded, each metadata row read, and the ends of
 * the metadata and document passes.
 */
public interface DocumentFilter<T extends Document2> {

    void onLoaded(T document);

    void notifyRow();

    void onMetadataInitialized();

    void onDocumentsInitialized();
}
