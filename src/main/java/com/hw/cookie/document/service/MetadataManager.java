/*
 * Manages the metadata of one document type. After a rename, callers must switch to the returned
 * metadata, since it may be a different object from the one they passed.
 */
package com.hw.cookie.document.service;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.model.Document2;

import java.util.List;

/**
 * Lists, renames and deletes the metadata (tags, authors...) of a kind of document.
 */
public interface MetadataManager<T extends Document2> {

    List<Metadata2> getMetadataByType(TypeMetadata type);

    /** Renames the metadata; gives the one the documents now carry (another one already named so, or this one). */
    Metadata2 rename(Metadata2 metadata, String name);

    void delete(Metadata2 metadata);
}
