/*
 * The contract for a received record that creates or updates a local synchro entry. Entries are
 * typed as Object, so implementations and callers must cast.
 */
package com.ixrovel.sync.model;

/**
 * A record received from the cloud that becomes (or updates) a local synchro entry.
 */
public interface SyncEntry {
    int getUuid();

    int getRevision();

    /** A new local entry holding this record. */
    Object createEntry();

    /** The given local entry updated with this record (a new one for null). */
    Object convert(Object entry);
}
