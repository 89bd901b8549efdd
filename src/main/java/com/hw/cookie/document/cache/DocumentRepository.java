/*
 * Loads, caches and writes documents of one type and keeps their synchronisation bookkeeping in
 * step. Subclasses supply the table name, the row loaders, the cache and the actual row writes.
 * This base class wraps those with an in-memory cache of loaded documents, rows of the synchro
 * table reached through SynchroMetadataDao, and rows of the stored_file table reached through
 * SynchroDao. Lookups by id try the cache first and fall back to loadById, while writes update the
 * document row and then record a synchro action for the cloud. Several methods read the document
 * id with intValue(), so they need a saved document with a non-null id.
 */
package com.hw.cookie.document.cache;

import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.document.cache.DocumentLoader.CreateCallback;
import com.hw.cookie.document.cache.DocumentLoader.LoadCallback;
import com.hw.cookie.document.cache.DocumentLoader.NoOpListener;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.model.DocumentType;
import com.hw.cookie.document.service.DocumentFilter;
import com.hw.cookie.jdbc.DatabaseHelper;
import com.hw.cookie.jdbc.JdbcQueryBuilder;
import com.hw.cookie.synchro.dao.SynchroDao;
import com.hw.cookie.synchro.dao.SynchroMetadataDao;
import com.hw.cookie.synchro.model.CloudFileStatus;
import com.hw.cookie.synchro.model.CloudFileType;
import com.hw.cookie.synchro.model.DeleteMode;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroEntry;
import com.hw.cookie.synchro.model.SynchroInfo;
import com.hw.cookie.synchro.model.SynchroItem;
import com.hw.cookie.synchro.model.SynchroReset;
import com.hw.cookie.synchro.model.SynchroState;
import com.hw.cookie.synchro.model.SynchroType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Base class for retrieving documents from the database. It maintains an internal cache of the
 * already loaded contents.
 *
 */
public abstract class DocumentRepository<T extends Document2, C extends DocumentCache<T>>
        extends BaseDao implements DocumentStore<T> {

    /**
     * Column list shared by subclasses for their CREATE TABLE statements; it ends with ", " so the
     * subclass must append its own columns after it. New rows start in the LOCAL synchro state.
     */
    protected static final String CREATE_TABLE_SQL =
            "id INTEGER NOT NULL PRIMARY KEY autoincrement," +
                    "title varchar(255) DEFAULT NULL," +
                    "created TIMESTAMP NOT NULL," +
                    "last_access TIMESTAMP NOT NULL," +
                    "last_edit TIMESTAMP NOT NULL, " +
                    "uuid int(11) default 0, " +
                    "revision int(11) default 0, " +
                    "reader_sdk int(11) default 0, " +
                    "state int(11) NOT NULL default " + SynchroState.LOCAL.id + ", ";
    private static final String UPDATE_RESET_SQL = "UPDATE @@document@@ SET uuid = 0, revision = 0, state = " + SynchroState.LOCAL.id;
    private LoadCallback<T> loadListener;
    protected CreateCallback<T> createListener;
    protected final SynchroMetadataDao synchroManager;
    protected final C cache;
    final protected SynchroType synchroType;
    /**
     * -1 means the stored_file count has not been queried yet; getLoadListener queries it on first
     * use, and the shown code never sets it back.
     */
    private int cloudFileTypeCount = -1;
    private final SynchroDao cloudFileRepository;
    /**
     * Guards addUpdateListener so that its query runs at most once per repository.
     */
    private boolean initialized;

    public DocumentRepository(DatabaseHelper database, SynchroType synchroType, SynchroMetadataDao synchroManager, SynchroDao cloudFileRepository) {
        super(database);
        this.synchroManager = synchroManager;
        this.cloudFileRepository = cloudFileRepository;
        // createCache runs from this constructor before synchroType is assigned and before any
        // subclass field initialiser, so an override must not rely on either.
        this.cache = createCache();
        this.synchroType = synchroType;
    }

    /**
     * The load listener is only used while no stored file of this document type exists;
     * otherwise a listener that does nothing is returned.
     */
    protected final LoadCallback<T> getLoadListener() {
        LoadCallback<T> loadCallback;
        if (cloudFileTypeCount == -1) {
            String sql = "SELECT COUNT(*) FROM stored_file  WHERE type IN (";
            SynchroDao cloudFileRepository = this.cloudFileRepository;
            List<CloudFileType> allByDocumentType = CloudFileType.getAllByDocumentType(getDocumentType());
            // One placeholder value per cloud file type of this document type; for example, three
            // types give three ids, bound from ?1 onwards.
            Object[] qry = new Integer[allByDocumentType.size()];
            for (int j = 0; j < qry.length; j++) {
                qry[j] = allByDocumentType.get(j).id;
            }
            cloudFileTypeCount = cloudFileRepository.database.queryForInt(JdbcQueryBuilder.inClause(sql, allByDocumentType.size(), 1), qry).intValue();
        }
        // The registered load listener is only handed out while no stored file of this document
        // type exists; otherwise loaders get a listener that does nothing.
        if (cloudFileTypeCount == 0) {
            loadCallback = this.loadListener;
        } else {
            loadCallback = new NoOpListener<>();
        }
        return loadCallback;
    }

    public abstract T loadById(Integer id);

    @Override
    public final void addCreateListener(CreateCallback<T> createListener) {
        this.createListener = createListener;
    }

    @Override
    public final void setLoadListener(LoadCallback<T> loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public final boolean exists(Integer id) {
        SynchroMetadataDao synchroMetadataDao = this.synchroManager;
        SynchroType synchroType = this.synchroType;
        // Checks the synchro table rather than the document table, and is true only when exactly
        // one entry matches this local id and synchro type.
        return synchroMetadataDao.database.queryForInt("SELECT count(id) FROM synchro WHERE local_id = ?1 AND type = ?2 ", id, Integer.valueOf(synchroType.id)).intValue() == 1;
    }

    public abstract DocumentType getDocumentType();

    @Override
    public final boolean hasActionsFor(int documentId) {
        SynchroDao cloudFileRepository = this.cloudFileRepository;
        String sql = "SELECT id, uuid, document_id, document_uuid, type, action, state, revision, mimetype, checksum, file_size, status, identifier FROM stored_file  WHERE document_id = ?1 AND type IN ( ";
        List<CloudFileType> allByDocumentType = CloudFileType.getAllByDocumentType(getDocumentType());
        // Slot 0 holds the document id for ?1, so the IN clause values start at index 1 and their
        // placeholders at ?2.
        Object[] qry = new Object[(allByDocumentType.size() + 1)];
        qry[0] = Integer.valueOf(documentId);
        int i = 1;
        for (CloudFileType cloudFileType : allByDocumentType) {
            qry[i] = cloudFileType.id;
            i++;
        }
        for (SynchroInfo synchroInfo : cloudFileRepository.database.query(JdbcQueryBuilder.inClause(sql, allByDocumentType.size(), 2), SynchroDao.getRowMapper(), qry)) {
            // Null rows and NOP actions are skipped; the first file with any other action ends the
            // search with true.
            if (!(synchroInfo == null || synchroInfo.action == SynchroAction.NOP)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean save(T t) {
        return save(t, SynchroAction.UPDATE, false);
    }

    @Override
    public final boolean delete(T t) {
        // Does not remove the row: the document is written through save with the delete flag set
        // and a NOP synchro action.
        return save(t, SynchroAction.NOP, true);
    }

    public boolean save(T t, SynchroAction synchroAction, boolean delete) {
        Integer id = t.getId();
        boolean success;
        // A null id marks a document that has never been stored: it goes through saveDocument, is
        // then cached and gets a new synchro entry. A document that already has an id goes through
        // insertDocument and only has the action on its existing entry changed. In both branches a
        // failed write returns false before any cache or synchro change.
        if (id == null) {
            if (!saveDocument(t, delete)) {
                return false;
            }
            this.cache.put(t);
            this.synchroManager.insert(t, this.synchroType, synchroAction);
            success = true;
        } else {
            if (!insertDocument(t, delete)) {
                return false;
            }
            this.synchroManager.setAction(t, this.synchroType, synchroAction);
            success = true;
        }
        return success;
    }

    public abstract boolean saveDocument(T t, boolean delete);

    public abstract boolean insertDocument(T t, boolean deleted);

    @Override
    public final boolean delete(T t, DeleteMode deleteMode) {
        // The cache entry is dropped before the row is deleted; WITH_DEPS asks the synchro layer
        // to mark dependants as deleted too.
        this.cache.remove(t);
        this.synchroManager.markDeleted(t, this.synchroType, deleteMode == DeleteMode.WITH_DEPS);
        return deleteDocument(t);
    }

    public boolean deleteDocument(T t) {
        return deleteRowById(t.getId());
    }

    private boolean deleteRowById(Integer id) {
        String tableName = getTableName();
        this.database.delete(tableName, replaceTableName("DELETE FROM @@document@@ WHERE id = ?1"), id);
        // Returns true whatever the delete affected, so callers cannot tell a missing row from a
        // removed one.
        return true;
    }

    private String replaceTableName(String s) {
        return s.replace("@@document@@", getTableName());
    }

    @Override
    public final boolean deleteWithAction(T t, SynchroAction synchroAction) {
        // Same steps as delete with a DeleteMode, except that the given action is recorded instead
        // of a deletion mark.
        this.cache.remove(t);
        this.synchroManager.setAction(t, this.synchroType, synchroAction);
        return deleteDocument(t);
    }

    @Override
    public final void performAction(T t, SynchroAction synchroAction) {
        this.synchroManager.setAction(t, this.synchroType, synchroAction);
        // The document is turned back into a local one, with no uuid, and written again through
        // save(t), which goes through save(t, UPDATE, false).
        t.setSynchroState(SynchroState.LOCAL);
        t.setUuid(null);
        save(t);
    }

    @Override
    public final void detach(T t) {
        // The synchro entry is removed first, then the document is reset to LOCAL and saved, and
        // finally every stored file of this document type linked to it is deleted.
        this.synchroManager.remove(t, this.synchroType);
        t.setSynchroState(SynchroState.LOCAL);
        t.setUuid(null);
        save(t);
        SynchroDao synchroDao = this.cloudFileRepository;
        for (SynchroInfo synchroInfo : synchroDao.findByDocumentAndTypes(t.getId().intValue(), CloudFileType.getAllByDocumentType(getDocumentType()))) {
            synchroDao.deleteStoredFile(synchroInfo);
        }
    }

    @Override
    public final boolean purge(T t) {
        // Removes the document from the cache, the synchro table and the database.
        this.cache.remove(t);
        this.synchroManager.remove(t, this.synchroType);
        return deleteDocument(t);
    }

    @Override
    public final void deleteById(Integer id) {
        deleteRowById(id);
    }

    @Override
    public final List<T> findAll() {
        // Returns a new list, so callers can change it without touching the cache; only documents
        // already in the cache are included.
        return new ArrayList(this.cache.entries.values());
    }

    public abstract C createCache();

    public abstract List<T> queryWith(DocumentFilter<T> filter);

    public abstract List<T> queryModifiedSince(Date since);

    @Override
    public final T findById(Integer id) {
        T document;
        if (this.cache.contains(id)) {
            document = this.cache.get(id);
        } else {
            document = loadById(id);
            // When nothing is loaded, any cached entry for this id is dropped and the id is
            // recorded in knownIds; a null id is returned as null with no cache change.
            if (document == null) {
                DocumentCache<T> documentCache = this.cache;
                if (id != null) {
                    if (documentCache.entries.containsKey(id)) {
                        documentCache.entries.remove(id);
                    }
                    documentCache.knownIds.add(id);
                }
            } else {
                this.cache.put(document);
            }
        }
        return document;
    }

    @Override
    public final T findByUuid(Integer id) {
        // Goes straight to fetchById and does not consult or fill the cache.
        return fetchById(id);
    }

    @Override
    public final List<T> findUpdatedSince(Date date) {
        return queryModifiedSince(date);
    }

    public abstract T fetchById(Integer id);

    @Override
    public final ActionMap<SynchroAction, SynchroEntry> getSyncActions(int limit) {
        return this.synchroManager.getActions(this.synchroType, limit);
    }

    @Override
    public final ActionMap<SynchroAction, SynchroEntry> getDeletedSynchroEntries(int limit) {
        return this.synchroManager.getDeletedSynchroEntries(this.synchroType, limit);
    }

    @Override
    public final void setSynchroEntry(SynchroEntry entry) {
        this.synchroManager.saveEntry(entry);
    }

    /** Queues an update of the document for the cloud. */
    @Override
    public final void flagDirty(T t) {
        this.synchroManager.setAction(t, this.synchroType, SynchroAction.UPDATE);
    }

    /** Queues the deletion of the document, with its dependants, for the cloud. */
    @Override
    public final void flagDeleted(T t) {
        this.synchroManager.markDeleted(t, this.synchroType, true);
    }

    /** Hook run when a remote document becomes pending synchronisation; nothing by default. */
    protected void onPendingSync(T t) {
    }

    @Override
    public final ActionMap<SynchroAction, SynchroEntry> getSyncActionsForId(int id) {
        return this.synchroManager.getActionsForId(this.synchroType, id);
    }

    public abstract String getTableName();

    @Override
    public final void setState(T t, SynchroState synchroState) {
        // The old state is read before it is overwritten so the REMOTE to PENDING_SYNC transition
        // can be detected after the row is written.
        SynchroState oldState = t.getSynchroState();
        t.setSynchroState(synchroState);
        insertDocument(t, false);
        if (synchroState == SynchroState.PENDING_SYNC && oldState == SynchroState.REMOTE) {
            onPendingSync(t);
        }
        // Makes sure the document has a synchro entry, creating one with a NOP action only when
        // none exists yet.
        if (this.synchroManager.find(t.getId().intValue(), this.synchroType) == null) {
            this.synchroManager.insert(t, this.synchroType, SynchroAction.NOP);
        }
    }

    protected final void scheduleUpload(T document, CloudFileType recordName) {
        scheduleAction(document, recordName, SynchroAction.UPLOAD, CloudFileStatus.UPLOADING);
    }

    protected final void scheduleDownload(T document, CloudFileType recordName) {
        // A download is recorded with PRESENT as the file status, while an upload uses UPLOADING.
        scheduleAction(document, recordName, SynchroAction.DOWNLOAD, CloudFileStatus.PRESENT);
    }

    private void scheduleAction(T document, CloudFileType cloudFileType, SynchroAction action, CloudFileStatus status) {
        SynchroDao cloudFileRepository = this.cloudFileRepository;
        // Updates every stored_file row of this document with the given type, setting status,
        // action and SYNC state on each.
        for (SynchroInfo info : cloudFileRepository.findByDocumentAndTypes(document.getId().intValue(), Collections.singletonList(cloudFileType))) {
            info.status = status;
            info.action = action;
            info.state = SynchroState.SYNC;
            cloudFileRepository.update(info);
        }
    }

    public abstract CloudFileType[] getCloudFileTypes();

    @Override
    public final SynchroEntry findSynchroState(SynchroItem item, SynchroType synchroType) {
        // Uses the synchro type passed in, not the repository's own, so entries of other types can
        // be looked up.
        return this.synchroManager.find(item.getId().intValue(), synchroType);
    }

    @Override
    public final SynchroEntry getSynchroRecord(T t) {
        return this.synchroManager.find(t.getId().intValue(), this.synchroType);
    }

    public final void removeRecord(SynchroEntry synchroEntry) {
        this.synchroManager.removeEntry(synchroEntry);
    }

    @Override
    public final void deleteStoredFiles(T t) {
        SynchroDao synchroDao = this.cloudFileRepository;
        for (SynchroInfo synchroInfo : synchroDao.findByDocumentAndTypes(t.getId().intValue(), CloudFileType.getAllByDocumentType(getDocumentType()))) {
            synchroDao.deleteStoredFile(synchroInfo);
        }
    }

    @Override
    public void clearAll() {
        // Iterates over a copy because purge() removes entries from the cache while looping.
        for (Document2 document2 : new ArrayList<>(this.findAll())) {
            // Only documents known to come from the cloud are removed; local ones stay and are
            // reset below.
            if (document2.getSynchroState() == SynchroState.REMOTE) {
                purge((T) document2);
            }
        }
        // After the remote purge, the remaining cached documents are reset in memory, then every
        // row of the table loses its uuid and revision and returns to LOCAL. The synchro entries
        // of this type and of all stored files are then cleared, and the stored_file table is
        // reset.
        SynchroReset.reset(this.findAll());
        String tableName = getTableName();
        String sql = replaceTableName(UPDATE_RESET_SQL);
        this.database.update(tableName, sql);
        this.synchroManager.clearType(this.synchroType);
        this.synchroManager.clearType(SynchroType.STORED_FILE);
        this.cloudFileRepository.database.update("stored_file", SynchroDao.RESET_STORED_FILE_SQL);
    }

    @Override
    public final Collection<SynchroInfo> getByAction(SynchroAction action) {
        SynchroDao synchroDao = this.cloudFileRepository;
        // Runs one query per type from getCloudFileTypes and gathers every row with the given
        // action into one collection.
        CloudFileType[] types = getCloudFileTypes();
        Collection<SynchroInfo> actions = new ArrayList<>();
        for (CloudFileType cloudFileType : types) {
            actions.addAll(synchroDao.database.query(("SELECT id, uuid, document_id, document_uuid, type, action, state, revision, mimetype, checksum, file_size, status, identifier FROM stored_file  WHERE action = ?1 AND type = ?2 "), SynchroDao.getRowMapper(), action.id, cloudFileType.id));
        }
        return actions;
    }

    @Override
    public final synchronized void addUpdateListener(DocumentFilter<T> filter) {
        // Only the first call runs queryWith, with that first filter; later calls and their
        // filters are ignored, and the returned list is not kept here.
        if (!this.initialized) {
            this.initialized = true;
            queryWith(filter);
        }
    }

    @Override
    public final boolean isDirty(T t) {
        SynchroEntry synchroEntry = getSynchroRecord(t);
        // Returns true when there is a synchro record and its action is not NOP.
        return synchroEntry != null && synchroEntry.action != SynchroAction.NOP;
    }

    @Override
    public final int countWithUuid() {
        // Counts rows that have been linked to the cloud, that is, with a uuid that is neither
        // null nor 0.
        return database.queryForInt(this.replaceTableName("SELECT COUNT(id) FROM @@document@@ WHERE uuid != 0 AND uuid IS NOT NULL"));
    }

    @Override
    public final List<Integer> getAllIds() {
        DocumentLoader<T> loader = newLoader(null);
        // Takes the id list from a freshly built loader and gives that loader a new empty list, so
        // the returned list is not shared with it.
        List<Integer> ids = loader.ids;
        loader.ids = new ArrayList<>();
        return ids;
    }

    @Override
    public final void deleteIfRowMissing(T t) {
        if (t.getId() != null) {
            Integer id = t.getId();
            DatabaseHelper databaseHelper = database;
            String replaceTableName = replaceTableName("SELECT COUNT(id) FROM @@document@@ WHERE id = ?1");
            // When the row is gone, the document is deleted without dependants and its id is
            // cleared, so a later save treats it as new and goes through saveDocument.
            if (databaseHelper.queryForInt(replaceTableName, id) <= 0) {
                delete(t, DeleteMode.WITHOUT_DEPS);
                t.setId((Integer) null);
            }
        }
    }

    protected final DocumentLoader<T> createLoader(DocumentFilter<T> filter) {
        return newLoader(filter);
    }

    protected final DocumentLoader<T> createDefaultLoader() {
        return newLoader(null);
    }

    public abstract DocumentLoader<T> newLoader(DocumentFilter<T> filter);

    @Override
    public final void updateAccessDates(T t) {
        String tableName = getTableName();
        String replaceTableName = replaceTableName("UPDATE @@document@@ SET last_access = ?1, last_edit = ?2 WHERE id = ?3");
        // Only the two date columns change; the values are bound in placeholder order, last access
        // to ?1, last edit to ?2 and the id to ?3.
        database.update(tableName, replaceTableName, t.getLastAccessDate(), t.getLastEdit(), t.getId());
    }
}
