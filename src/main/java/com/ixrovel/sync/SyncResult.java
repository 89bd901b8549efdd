package com.ixrovel.sync;

import com.hw.cookie.document.model.DocumentType;

import java.util.EnumSet;
import java.util.Set;

/**
 * What a sync run changed: how many books and annotations came from the cloud (remote changes),
 * how many local ones went up (local changes), and the document types touched.
 */
public final class SyncResult {
    public int booksUpdated;
    public int annotationsUpdated;
    public int localChanges;
    private final Set<DocumentType> types = EnumSet.noneOf(DocumentType.class);

    /**
     * Counts one document of the type received from the cloud.
     */
    public void addRemote(DocumentType type) {
        types.add(type);
        if (type == DocumentType.BOOK) {
            booksUpdated++;
        } else {
            annotationsUpdated++;
        }
    }

    /**
     * Counts one local document of the type sent to the cloud.
     */
    public void addLocal(DocumentType type) {
        types.add(type);
        localChanges++;
    }

    /**
     * Adds another run's counts to this one.
     */
    public void add(SyncResult other) {
        booksUpdated += other.booksUpdated;
        annotationsUpdated += other.annotationsUpdated;
        localChanges += other.localChanges;
        types.addAll(other.types);
    }

    public boolean contains(DocumentType type) {
        return types.contains(type);
    }

    public boolean hasRemoteChanges() {
        return booksUpdated + annotationsUpdated > 0;
    }

    public boolean hasLocalChanges() {
        return localChanges > 0;
    }
}
