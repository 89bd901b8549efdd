/*
 * Builds a COLLECTION metadata from a path and shows only its last segment.
 */
package com.hw.cookie.document.metadata;

/**
 * A collection: a COLLECTION metadata whose name is its path, the names of its parents and its
 * own joined by '/' ("Courses/German").
 */
public class CollectionMetadata extends Metadata2 {

    public static final String SEPARATOR = "/";

    public CollectionMetadata(String path) {
        super(TypeMetadata.COLLECTION, path);
    }

    /** The last part of the path. */
    @Override
    public String getDisplayName() {
        // "Courses/German" gives "German"; a top-level name has no '/', so lastIndexOf gives -1
        // and the whole name is returned. The name must not be null.
        return name.substring(name.lastIndexOf(SEPARATOR) + 1);
    }
}
