/*
 * Holds a metadata value as exchanged with the cloud and copies it onto a local Metadata2.
 */
package com.ixrovel.sync.model;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;

/**
 * A metadata value (author, collection, tag...) as the cloud keeps it.
 */
public final class SyncMetadata extends SyncDocument<Metadata2> {
    public TypeMetadata type;
    public String name;
    public String value;

    @Override
    public Metadata2 toLocal(Metadata2 existing) {
        // The type is used only when creating. An existing metadata keeps its type while its name
        // and value are overwritten.
        Metadata2 metadata = existing != null ? existing : Metadata2.create(type, name);
        metadata.uuid = uuid;
        metadata.name = name;
        metadata.value = value;
        return metadata;
    }
}
