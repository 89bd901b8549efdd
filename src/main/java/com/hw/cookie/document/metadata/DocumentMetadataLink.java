/*
 * Holds one link row as plain public fields; create fills only the three cloud ids.
 */
package com.hw.cookie.document.metadata;

import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroType;

/**
 * A row of a document-metadata link table, with the cloud ids of the link and of both ends.
 */
public final class DocumentMetadataLink {

    public int linkUuid;

    public int remoteDocumentId;

    public int remoteMetadataId;

    public int documentId;

    public int metadataId;

    public SynchroAction action = SynchroAction.NOP;

    public SynchroType synchroType;

    public static DocumentMetadataLink create(int linkUuid, int documentUuid, int metadataUuid) {
        DocumentMetadataLink link = new DocumentMetadataLink();
        link.linkUuid = linkUuid;
        link.remoteDocumentId = documentUuid;
        link.remoteMetadataId = metadataUuid;
        // documentId and metadataId stay 0 and synchroType stays null until set, and action starts
        // as NOP.
        return link;
    }
}
