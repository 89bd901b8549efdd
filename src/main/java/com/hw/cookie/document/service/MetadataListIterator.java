/*
 * Builds a one-time snapshot of every metadata a service holds. The constructor asks the service
 * once for each TypeMetadata value, in declaration order, and gathers the results into one list.
 * After that, hasNext and next only pass through to that list's iterator.
 */
package com.hw.cookie.document.service;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.model.DocumentIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Walks over the metadata of a service, all types in turn, as they are when the walk starts.
 */
final class MetadataListIterator<T extends Document2> implements DocumentIterator<Metadata2> {

    private final Iterator<Metadata2> metadata;

    MetadataListIterator(AbstractDocumentService<T> service) {
        // Copying into a new list means later changes to the service's metadata do not reach this
        // walk. A type with no metadata adds nothing, and calling next past the end throws.
        List<Metadata2> all = new ArrayList<>();
        for (TypeMetadata type : TypeMetadata.values()) {
            all.addAll(service.getMetadataByType(type));
        }
        this.metadata = all.iterator();
    }

    @Override
    public boolean hasNext() {
        return metadata.hasNext();
    }

    @Override
    public Metadata2 next() {
        return metadata.next();
    }
}
