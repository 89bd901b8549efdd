/*
 * Collects the calls the cloud synchronisation makes on a document service: documents and
 * metadata, their links with pending and failed changes, upload and download queues, and synchro
 * records grouped by SynchroAction in ActionMaps. Documents come in as T where the service's type
 * matters and as Document2, SynchroItem or raw Collection elsewhere.
 */
package com.hw.cookie.document.service;

import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.common.filter.MetadataFilter;
import com.hw.cookie.document.metadata.DocumentMetadataLink;
import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.model.DocumentIterator;
import com.hw.cookie.synchro.model.CloudFileType;
import com.hw.cookie.synchro.model.DeleteMode;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroEntry;
import com.hw.cookie.synchro.model.SynchroInfo;
import com.hw.cookie.synchro.model.SynchroItem;
import com.hw.cookie.synchro.model.SynchroState;
import com.hw.cookie.synchro.model.SynchroType;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * What the cloud synchronisation asks of a document service (books or annotations): its
 * documents, their metadata and links, and their synchro records.
 */
public interface DocumentSynchroHandler<T extends Document2> {

    DocumentCallback<T> getListener();

    void onSynchroAction(DocumentCallback callback);

    /**
     * Takes a SynchroItem, which Document2 implements, so a document can be passed here as to
     * deleteDocument, getSynchroInfo and getSynchroStateFor.
     */
    void bindStore(SynchroItem item);

    void deleteDocument(SynchroItem item, DeleteMode deleteMode);

    /**
     * Returns a SynchroEntry despite its name, while getSynchroInfoById and getSynchroInfoByType
     * return SynchroInfo.
     */
    SynchroEntry getSynchroInfo(SynchroItem item);

    /**
     * Its DiscussionService type is the one DocumentCollection implements, whose bind takes the
     * document service it forwards document calls to.
     */
    DiscussionService<T> getDiscussionService();

    /**
     * The DocumentFilter it takes hears of each loaded document, each metadata row and the end of
     * the metadata and document passes.
     */
    void initialize(DocumentFilter filter);

    void reset();

    boolean hasDocuments();

    /**
     * Takes and returns Document2, not T, so a caller holding a T casts the result back.
     */
    Document2 saveDocument(Document2 document);

    void markDirty(Document2 document);

    Collection<SynchroInfo> getUploadQueue();

    Collection<SynchroInfo> getDownloadQueue();

    void onSynchroAction(SynchroInfo info);

    SynchroInfo getSynchroInfoById(int localId);

    SynchroInfo getSynchroInfoByType(CloudFileType type, int i, String s);

    boolean isDocumentPending(Integer entryId);

    List<T> getDocumentsModifiedSince(Date date);

    void updateCache(Document2 document);

    boolean delete(Document2 doc, DeleteMode deletemode);

    void deleteAll(Collection coll, DeleteMode deletemode);

    /**
     * Unlike deleteAll it also takes pushOnSynchronization and a DeleteCallback, which is told of
     * each deleted document and can stop the run through isCancelled.
     */
    void deleteDocuments(Collection coll, DeleteMode deletemode, boolean pushOnSynchronization, DocumentService.DeleteCallback callback);

    T getDocument(Integer key);

    T findDocument(Integer key);

    SynchroEntry getSynchroStateFor(SynchroItem item, SynchroType synchroType);

    SynchroEntry getMetadataSynchroInfo(Metadata2 metadata2);

    ActionMap<SynchroAction, SynchroEntry> getSynchroInfoForType(int i, SynchroType synchroType);

    ActionMap<SynchroAction, SynchroEntry> getReplaceSynchroInfo(int entryId);

    ActionMap<SynchroAction, SynchroEntry> getDeletedSynchroInfo(int i, SynchroType synchroType);

    /**
     * Overloaded: moveMetadata and rollbackMetadataChange also exist taking plain int ids further
     * down.
     */
    void moveMetadata(Document2 document2, SynchroAction action);

    void rollbackMetadataChange(Document2 document2, SynchroAction action);

    void markPendingSync(Collection documents);

    void setSynchroStateAll(Collection docs, SynchroState toSet);

    void resetRemoteDocuments();

    void deleteDocumentRecord(Integer remoteId);

    void addSynchroInfo(SynchroEntry document);

    void applySynchroActionAll(Collection docs, SynchroAction action, boolean pushOnSynchronization);

    void applyActionToAll(Collection docs, SynchroAction action);

    void applyAction(Document2 doc, SynchroAction action);

    void purgeDocument(Document2 document2);

    void archiveAll(Collection docs);

    List<T> getAllDocuments();

    void touchDocument(Document2 document);

    Metadata2 saveMetadata(Metadata2 metadata2);

    Metadata2 updateMetadata(Metadata2 metadata2);

    void mergeMetadata(Metadata2 metadata2ToRemove, Metadata2 metadata2ToKeep);

    List<Metadata2> getMetadataByType(TypeMetadata type);

    void refreshDocument(Document2 document);

    void refreshAll(Collection documents);

    void addMetadataTo(Metadata2 metadata2, Document2 book);

    void checkSynchroState(DocumentMetadataLink metadataLink);

    void rollbackMetadataChange(int localId);

    void moveMetadata(int documentId, int metadataId);

    void updateMetadataChange(DocumentMetadataLink dml);

    /**
     * These two map each SynchroAction to DocumentMetadataLink entries rather than to the
     * SynchroEntry records the other ActionMap methods give.
     */
    ActionMap<SynchroAction, DocumentMetadataLink> getPendingChanges();

    ActionMap<SynchroAction, DocumentMetadataLink> getFailedChanges();

    void removeMetadataFrom(Metadata2 metadata2, Document2 document);

    Metadata2 renameMetadata(Metadata2 metadata2, String name2);

    void deleteMetadata(Metadata2 metadata2);

    void removeMetadata(Metadata2 metadata2);

    /**
     * Returns one metadata of the given type and title, while the overload further down returns
     * every metadata of a type. DocumentCallbackAdapter reads null from a call of this shape as no
     * collection at that path.
     */
    Metadata2 getMetadataCollection(TypeMetadata type, String title);

    int countDocuments(Metadata2 metadata);

    int countMatching(Metadata2 attribute, MetadataFilter typeFilter, Object value);

    List findMatching(Metadata2 attribute, MetadataFilter typeFilter, Object value);

    List<Integer> getDocumentIds(Metadata2 metadata2);

    Metadata2 findMetadataByRemoteId(int remoteId);

    Metadata2 findMetadataById(int id);

    int count();

    void ensureLocal();

    boolean isSyncedRemotely(Document2 document);

    SynchroState checkSynchroState(Document2 document);

    DocumentIterator<T> documentIterator();

    DocumentIterator<Metadata2> metadataIterator();

    List<T> getDocumentsWithoutMetadata(TypeMetadata type);

    Collection<Metadata2> getMetadataCollection(TypeMetadata type);
}
