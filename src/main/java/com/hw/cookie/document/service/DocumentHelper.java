package com.hw.cookie.document.service;

import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.model.DocumentComment;

import java.util.List;

/**
 * What the notebook asks about notes before exporting or showing them.
 */
public interface DocumentHelper<T extends Document2> {

    /** True when the export of these documents must ask whether to include their comments. */
    boolean needsConfirmation(List<T> documents);

    /** The comments of the document, as a note export shows them. */
    List<DocumentComment> referencesOf(T document);
}
