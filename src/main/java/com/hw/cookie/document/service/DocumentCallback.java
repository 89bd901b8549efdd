/*
 * Lets the library load a document service and treat its collections as a tree. The CollectionInfo
 * values getCollectionTree returns are what createCollection and updateCollection take as parent,
 * and DocumentCallbackAdapter keeps each collection as a full path whose parent is the part before
 * the last separator.
 */
package com.hw.cookie.document.service;

import com.hw.cookie.document.metadata.CollectionInfo;
import com.hw.cookie.document.metadata.CollectionMetadata;
import com.hw.cookie.document.model.Document2;

import java.util.List;

/**
 * The library's hold on a document service: loading it, and its collections.
 */
public interface DocumentCallback<T extends Document2> {

    /** Loads the documents and their metadata into the service's caches. */
    void flushCache();

    /** Every collection, parents before their children, each with its parent set. */
    List<CollectionInfo> getCollectionTree();

    /** Creates the collection under the parent (null: at the top) and returns it. */
    CollectionInfo createCollection(String name, CollectionInfo parent);

    /**
     * Renames or moves a collection, and its children with it; false when a collection of the new
     * path exists already or the collection would go under itself.
     */
    boolean updateCollection(CollectionInfo collection, String name, CollectionInfo parent);

    void addToCollection(CollectionMetadata collection, T document);
}
