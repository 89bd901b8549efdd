package com.hw.cookie.document.cache;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.jdbc.SqlTask;

import java.util.Collection;
import java.util.List;

/**
 * Task for retrieving matching metadata for a set of items in a list.
 *
 */
final class MetadataCollector implements SqlTask {

    /**
     * The metadata DAO which handles the operation.
     */
    private final MetadataDao cache;

    /**
     * The list of items for which to find the matching metadata objects.
     */
    private final Collection metadataList;

    /**
     * The list to which the matching metadata objects will be added.
     */
    private final List output;

    MetadataCollector(MetadataDao cache, Collection metadataList, List output) {
        this.cache = cache;
        this.metadataList = metadataList;
        this.output = output;
    }

    @Override
    public final void execute() {
        final MetadataDao mapper = this.cache;
        Collection metadataList = this.metadataList;
        List output = this.output;
        // Each item is replaced by the matching resolveExisting result, in input order; the output
        // keeps one entry per input item.
        for (Object o : metadataList) {
            Metadata2 m = (Metadata2) o;
            output.add(mapper.resolveExisting(m));
        }
    }


}
