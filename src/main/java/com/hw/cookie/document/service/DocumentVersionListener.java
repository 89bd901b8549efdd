/*
 * Declares a single callback for one document type, handed the document that a service was about
 * to save.
 */
package com.hw.cookie.document.service;

import com.hw.cookie.document.model.Document2;

/**
 * Told when a document about to be saved has a newer version.
 */
public interface DocumentVersionListener<T extends Document2> {

    void onNewVersion(T document);
}
