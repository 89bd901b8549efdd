package com.hw.cookie.document.cache;

import com.hw.cookie.jdbc.DbCursor;
import com.hw.cookie.jdbc.ResultMapper;

/**
 * Row mapper that registers the document-metadata links in the metadata cache.
 *
 */
final class MetadataLinkCounter implements ResultMapper {

    /**
     * The metadata DAO which handles the operation.
     */
    private final MetadataDao cache;

    MetadataLinkCounter(MetadataDao cache) {
        this.cache = cache;
    }

    @Override
    public final Object mapRow(DbCursor resultSet) throws Exception {
        // Used only for its side effect of registering the link in the cache.
        cache.cache.addLink(
                resultSet.getInt("document_id"),
                resultSet.getInt("metadata_id")
        );
        // The return value is a placeholder; the row's effect is the link added above.
        return -1;
    }

}
