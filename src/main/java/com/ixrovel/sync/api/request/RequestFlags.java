/*
 * A single immutable flag, copied into each record as lastPosition by SyncRequestBuilder.
 */
package com.ixrovel.sync.api.request;

/**
 * How a record is sent: as a reading position (only the newest one counts) or as a document.
 */
public final class RequestFlags {
    public final boolean lastPosition;

    public RequestFlags(boolean lastPosition) {
        this.lastPosition = lastPosition;
    }
}
