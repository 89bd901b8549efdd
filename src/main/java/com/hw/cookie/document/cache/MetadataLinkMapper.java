/*
 * Maps one cursor row to a DocumentMetadataLink, built from the link, document and metadata uuids,
 * then given its local document and metadata ids and its synchro action. The link's synchro type
 * follows the synchro type of the DAO that runs the query.
 */
package com.hw.cookie.document.cache;

import com.hw.cookie.document.metadata.DocumentMetadataLink;
import com.hw.cookie.jdbc.DbCursor;
import com.hw.cookie.jdbc.ResultMapper;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroType;

/**
 * Object mapper implementation for capturing metadata link entries.
 *
 */
final class MetadataLinkMapper implements ResultMapper {

    /**
     * The metadata DAO which handles the operation.
     */
    private final MetadataDao cache;

    MetadataLinkMapper(MetadataDao cache) {
        this.cache = cache;
    }

    @Override
    public final Object mapRow(DbCursor resultSet) throws Exception {
        MetadataDao cache = this.cache;
        DocumentMetadataLink link = DocumentMetadataLink.create(
                resultSet.getInt("link_uuid"),
                resultSet.getInt("document_uuid"),
                resultSet.getInt("metadata_uuid")
        );
        link.documentId = resultSet.getInt("document_id");
        link.metadataId = resultSet.getInt("metadata_id");
        link.action = SynchroAction.from(resultSet.getInt("action"));
        // A METADATA_BOOK DAO yields METADATA_BOOK_LINK links and a METADATA_ANNOTATION DAO yields
        // METADATA_ANNOTATION_LINK; any other type leaves the field as create set it.
        switch (cache.synchroType) {
            case METADATA_ANNOTATION:
                link.synchroType = SynchroType.METADATA_ANNOTATION_LINK;
                break;
            case METADATA_BOOK:
                link.synchroType = SynchroType.METADATA_BOOK_LINK;
                break;
        }
        return link;
    }

}
