/*
 * Mutable counters for one or more sync runs: the sync code bumps them per document, and add
 * merges another result's counts field by field.
 */
package com.ixrovel.sync;

import com.hw.cookie.document.model.DocumentType;

/**
 * What a sync run changed: how many books and annotations came from the cloud (remote changes)
 * and how many local documents went up (local changes).
 */
public final class SyncResult {
    public int booksUpdated;
    public int annotationsUpdated;
    public int localChanges;

    /**
     * Counts one document of the type received from the cloud.
     */
    public void addRemote(DocumentType type) {
        // Any type other than BOOK is counted in annotationsUpdated.
        if (type == DocumentType.BOOK) {
            booksUpdated++;
        } else {
            annotationsUpdated++;
        }
    }

    /**
     * Counts one local document sent to the cloud.
     */
    public void addLocal() {
        localChanges++;
    }

    /**
     * Adds another run's counts to this one.
     */
    public void add(SyncResult other) {
        booksUpdated += other.booksUpdated;
        annotationsUpdated += other.annotationsUpdated;
        localChanges += other.localChanges;
    }

    /** @return true when documents of the type came from the cloud */
    public boolean contains(DocumentType type) {
        // Uses the same split as addRemote: with 2 books and 0 annotations, contains(BOOK) is true
        // and every other type is false.
        return (type == DocumentType.BOOK ? booksUpdated : annotationsUpdated) > 0;
    }

    public boolean hasRemoteChanges() {
        return booksUpdated + annotationsUpdated > 0;
    }

    public boolean hasLocalChanges() {
        // Counts every send, including uploaded files and sent deletions.
        return localChanges > 0;
    }
}
