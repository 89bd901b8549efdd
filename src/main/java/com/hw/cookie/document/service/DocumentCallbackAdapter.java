/*
 * Implements the library callbacks over one document service: loading is initialize with no
 * filter, and collections are COLLECTION metadata whose name holds the full path, parts joined by
 * SEPARATOR. The tree is rebuilt from those paths on every getCollectionTree call, and path
 * comparisons ignore case throughout.
 */
package com.hw.cookie.document.service;

import com.hw.cookie.document.metadata.CollectionInfo;
import com.hw.cookie.document.metadata.CollectionMetadata;
import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.model.Document2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link DocumentCallback} over a document service; the collections are its COLLECTION metadata.
 */
public final class DocumentCallbackAdapter<T extends Document2> implements DocumentCallback<T> {

    private static final String SEPARATOR = CollectionMetadata.SEPARATOR;

    private final AbstractDocumentService<T> service;

    public DocumentCallbackAdapter(AbstractDocumentService<T> service) {
        this.service = service;
    }

    @Override
    public void flushCache() {
        service.initialize(null);
    }

    @Override
    public List<CollectionInfo> getCollectionTree() {
        List<CollectionInfo> collections = new ArrayList<>();
        for (Metadata2 metadata : service.getMetadataByType(TypeMetadata.COLLECTION)) {
            collections.add((CollectionInfo) metadata);
        }
        // Sorting puts a parent before its children, since a path sorts before any longer path it
        // prefixes, so byPath already holds the parent when a child comes up.
        Collections.sort(collections, new Comparator<CollectionInfo>() {
            @Override
            public int compare(CollectionInfo a, CollectionInfo b) {
                return a.name.compareToIgnoreCase(b.name);
            }
        });
        Map<String, CollectionInfo> byPath = new HashMap<>();
        for (CollectionInfo collection : collections) {
            byPath.put(collection.name.toLowerCase(), collection);
            int slash = collection.name.lastIndexOf(SEPARATOR);
            // Writing / for SEPARATOR, "A/B/C" looks up "a/b"; when no collection has that path
            // the child gets null and sits at the top.
            collection.parent = slash < 0 ? null : byPath.get(collection.name.substring(0, slash).toLowerCase());
        }
        return collections;
    }

    private static String pathOf(String name, CollectionInfo parent) {
        return parent == null ? name : parent.name + SEPARATOR + name;
    }

    @Override
    public CollectionInfo createCollection(String name, CollectionInfo parent) {
        CollectionInfo collection = (CollectionInfo) service.saveMetadata(Metadata2.create(TypeMetadata.COLLECTION, pathOf(name, parent)));
        collection.parent = parent;
        return collection;
    }

    @Override
    public boolean updateCollection(CollectionInfo collection, String name, CollectionInfo parent) {
        String oldPath = collection.name;
        String newPath = pathOf(name, parent);
        // A change of case only: the path keeps its place, so no child is renamed and no clash is
        // checked.
        if (newPath.equalsIgnoreCase(oldPath)) {
            service.renameMetadata(collection, newPath);
            return true;
        }
        // Moving A to A/B/A would start with A plus SEPARATOR, so a move into its own subtree is
        // refused, as is a path already taken, before anything is renamed.
        if (newPath.toLowerCase().startsWith(oldPath.toLowerCase() + SEPARATOR)
                || service.getMetadataCollection(TypeMetadata.COLLECTION, newPath) != null) {
            return false;
        }
        for (Metadata2 child : service.getMetadataByType(TypeMetadata.COLLECTION)) {
            if (child.name.toLowerCase().startsWith(oldPath.toLowerCase() + SEPARATOR)) {
                // Swaps the old prefix for the new and keeps the rest: moving A/X to B/X turns
                // child A/X/Y into B/X/Y. Children are renamed before the collection itself.
                service.renameMetadata(child, newPath + child.name.substring(oldPath.length()));
            }
        }
        service.renameMetadata(collection, newPath);
        collection.parent = parent;
        return true;
    }

    @Override
    public void addToCollection(CollectionMetadata collection, T document) {
        service.addMetadataTo(collection, document);
    }
}
