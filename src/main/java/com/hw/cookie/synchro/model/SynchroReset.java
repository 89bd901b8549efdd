/*
 * Changes the given objects in place and returns nothing.
 */
package com.hw.cookie.synchro.model;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.model.Document2;

import java.util.List;

/**
 * Forgets the cloud side of items in memory: no uuid, revision 0, state LOCAL; the tables are
 * reset by their DAOs.
 */
public final class SynchroReset {

    private SynchroReset() {
    }

    /**
     * Elements that are neither Document2 nor Metadata2 are skipped without error, so a mixed list
     * is accepted; documents are changed through their setters, while metadata fields are written
     * directly.
     */
    public static void reset(List<?> items) {
        for (Object item : items) {
            if (item instanceof Document2) {
                Document2 document = (Document2) item;
                document.setUuid(0);
                document.synchroInfo.revision = 0;
                document.setSynchroState(SynchroState.LOCAL);
            } else if (item instanceof Metadata2) {
                Metadata2 metadata = (Metadata2) item;
                metadata.uuid = 0;
                metadata.syncInfo.revision = 0;
                metadata.syncState = SynchroState.LOCAL;
            }
        }
    }
}
