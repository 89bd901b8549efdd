package com.hw.cookie.document.service;

/**
 * What a document list screen reads its documents from (the annotation manager for notes).
 */
public interface DocumentSource {
}
