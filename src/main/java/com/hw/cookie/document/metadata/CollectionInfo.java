/*
 * Adds only a public parent link; the constructor passes the path to CollectionMetadata.
 */
package com.hw.cookie.document.metadata;

/**
 * A collection as the collection editor shows it, with its parent in the tree (null at the top).
 */
public class CollectionInfo extends CollectionMetadata {

    public CollectionInfo parent;

    public CollectionInfo(String path) {
        super(path);
    }
}
