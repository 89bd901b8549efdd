/*
 * An immutable snapshot of the cloud's sync state as read by SyncStateParser, which turns every
 * missing field into 0.
 */
package com.ixrovel.sync.model;

/**
 * The cloud's sync state of the account: its current revision (USN) and the API versions the
 * cloud requires and suggests.
 */
public final class SyncStatus {
    public final int currentUsn;
    public final int requiredApiVersion;
    public final int suggestedApiVersion;

    public SyncStatus(int currentUsn, int requiredApiVersion, int suggestedApiVersion) {
        this.currentUsn = currentUsn;
        this.requiredApiVersion = requiredApiVersion;
        this.suggestedApiVersion = suggestedApiVersion;
    }
}
