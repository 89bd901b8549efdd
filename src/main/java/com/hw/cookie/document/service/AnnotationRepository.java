package com.hw.cookie.document.service;

import com.hw.cookie.document.model.Document2;

/**
 * The repository of the notes (annotations) and their discussions.
 */
public interface AnnotationRepository<T extends Document2> extends DocumentRepository<T> {
}
