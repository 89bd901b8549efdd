package com.hw.cookie.document.cache;

import com.hw.cookie.document.model.FileDocument;

import java.util.HashMap;
import java.util.Map;

/**
 * Similar to the DocumentCache class, this one also handle a cache by the path.
 *
 */
public final class DocumentPathCache<T extends FileDocument> extends DocumentCache<T> {

    /*
        Public Attributes
     */

    /**
     * Mapping for direct access to the cached contents by their absolute path.
     */
    public final Map<String, T> byPath;

    /*
        Constructor
     */

    public DocumentPathCache() {
        // Kept in step with the base cache by put and remove below.
        byPath = new HashMap<>();
    }

    /*
        Override
     */

    @Override
    public final void put(final T fileDocument) {
        super.put(fileDocument);
        // The path key is taken from getFile() when the document is cached; a later change of file
        // leaves the old key behind.
        this.byPath.put(fileDocument.getFile().getAbsolutePath(), fileDocument);
    }

    @Override
    public final void remove(final T fileDocument) {
        super.remove(fileDocument);
        // Removal uses the current path, so it only finds the entry if the file has not changed
        // since put.
        this.byPath.remove(fileDocument.getFile().getAbsolutePath());
    }

}
