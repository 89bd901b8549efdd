/*
 * Base of every cloud record, carrying the fields that Converters writes and reads for all record
 * types.
 */
package com.ixrovel.sync.model;

/**
 * A document as the cloud sends and receives it: its cloud uuid and revision, the local id it
 * belongs to (null for one new here), and whether it was deleted.
 *
 * @param <T> the local model
 */
public abstract class SyncDocument<T> {
    public int uuid;
    public int revision;
    /**
     * An Integer so that null can mark a record with no local counterpart; Converters maps a sent
     * 0 to null.
     */
    public Integer localId;
    public boolean deleted;

    /**
     * The local model of this record: the given one updated, or a new one for null.
     */
    public abstract T toLocal(T existing);
}
