/*
 * Immutable pair of a cloud document's uuid and its revision number.
 */
package com.ixrovel.cloud.model;

/**
 * A document the cloud stored: its cloud uuid and revision.
 */
public final class DocumentInfo {
    public final int uuid;
    public final int revision;

    public DocumentInfo(int uuid, int revision) {
        this.uuid = uuid;
        this.revision = revision;
    }
}
