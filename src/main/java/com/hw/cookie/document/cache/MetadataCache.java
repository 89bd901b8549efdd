package com.hw.cookie.document.cache;

import android.util.Log;
import android.util.SparseArray;

import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.common.collections.MultiValueMapFactory;
import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class serves as in-memory entry point and cache for Metadata objects.
 * It prevents repeated request for a same content.
 *
 */
public final class MetadataCache {

    /**
     * Cache of the metadata objects, organized by their id.
     */
    final SparseArray<Metadata2> byId = new SparseArray<>();

    /**
     * Mappings between the metadata and the ids of their linked documents.
     */
    final ActionMap<Integer, Metadata2> metadataByDocId = ActionMap.create();
    /**
     * The reverse of metadataByDocId; both maps must always be updated together, or countLinks
     * goes wrong.
     */
    public final ActionMap<Metadata2, Integer> documentIdsByMetadata = ActionMap.create();

    /**
     * Mapping of the metadata objects by type.
     */
    final ActionMap<TypeMetadata, Metadata2> byType = MultiValueMapFactory.create();

    MetadataCache() {
    }

    /**
     * Adds a new metadata in the cache.
     *
     * @param metadata The object to add.
     */
    public final void put(Metadata2 metadata) {
        // Null is ignored, so callers may pass lookup results directly.
        if (metadata == null) {
            return;
        }
        this.byId.put(metadata.id, metadata);
        this.byType.put(metadata.type, metadata);
    }

    /**
     * Gets the cached metadata object from its {@link Metadata2#id}. This method
     * may return null if the item has not been previously added.
     *
     * @param id The {@link Metadata2#id} of the object to retrieve.
     * @return Nullable. The matching Metadata object.
     */
    public final Metadata2 getById(Integer id) {
        return this.byId.get(id);
    }

    /**
     * Associates a metadata to a document. This is meant to be used when a document
     * is already stored, and does not modify the repository.
     *
     * @param documentId The id of the document to link.
     * @param metadata   The metadata object to link.
     */
    void attach(int documentId, Metadata2 metadata) {
        this.metadataByDocId.put(documentId, metadata);
        this.documentIdsByMetadata.put(metadata, documentId);
        // count is refreshed after every attach or detach from documentIdsByMetadata.
        updateLinkCount(metadata);
    }

    /**
     * Associates a metadata to a document. This is meant to be used when a document
     * is already stored, and does not modify the repository.
     *
     * @param documentId The id of the document to link.
     * @param metadataId The id of the metadata to link.
     */
    public final void addLink(int documentId, int metadataId) {
        Metadata2 metadata = getById(metadataId);
        if (metadata == null) {
            // A link to metadata not in the cache is logged and dropped, not recorded.
            Log.w("MetadataCache", "Add link " + documentId + " - " + metadataId + " => NULL METADATA !");
        } else {
            attach(documentId, metadata);
        }
    }

    public final void detach(int documentId, Metadata2 metadata) {
        this.metadataByDocId.remove(documentId, metadata);
        this.documentIdsByMetadata.remove(metadata, documentId);
        updateLinkCount(metadata);
    }

    /**
     * Gets all the metadata objects that are linked to the document with the given identifier.
     *
     * @param documentId The id of the document which identifies the metadata values.
     * @return The metadata for the matching document.
     */
    public final List<Metadata2> getMetadataByDocument(Integer documentId) {
        // Returns a copy, so callers cannot change the cache through it.
        return new ArrayList<>(this.metadataByDocId.get(documentId));
    }

    private void updateLinkCount(Metadata2 metadata) {
        int count = countLinks(metadata);
        metadata.count = count;
    }

    public final int countLinks(Metadata2 metadata) {
        return this.documentIdsByMetadata.countOf(metadata);
    }

    /**
     * Removes the mapped metadata object from the cache.
     *
     * @param metadata The metadata to remove from the relationship.
     */
    public final void remove(Metadata2 metadata) {
        // Removes the metadata from every index; the documents it was linked to lose the link too.
        this.byId.remove(metadata.id);

        /* Unlink the metadata from every document it was linked to */
        Collection<Integer> documentIds = documentIdsByMetadata.removeAll(metadata);
        if (documentIds != null) {
            for (Integer documentId : documentIds) {
                this.metadataByDocId.remove(documentId, metadata);
            }
        }

        this.byType.remove(metadata.type, metadata);
        
        // The object may still be referenced elsewhere, so its count is zeroed by hand.
        metadata.count = 0;
    }

}
