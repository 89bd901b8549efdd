/*
 * Stores metadata entries and their links to documents in three SQLite tables whose names are
 * given to the constructor. It keeps a MetadataCache in step with the rows and records cloud
 * synchronization actions through a SynchroMetadataDao. Every query is written with @@metadata@@,
 * @@document@@ and @@document_metadata@@ placeholders, and resolveTableNames swaps them for the
 * real names before running it. New metadata goes through saveMetadata or getOrCreate, which reuse
 * a row of the same type and case-insensitive name when one exists. syncDocumentMetadata
 * reconciles a document's in-memory metadata with its cached links. Link rows carry a synchro
 * action and a cloud uuid, which getUpdateLinks and getDeleteLinks read back; initializeAll fills
 * the cache that getByType and getLinkedDocumentIds read.
 */
package com.hw.cookie.document.cache;

import android.util.Log;

import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.document.metadata.DocumentMetadataLink;
import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.service.DocumentFilter;
import com.hw.cookie.jdbc.AbstractRowMapper;
import com.hw.cookie.jdbc.DbCursor;
import com.hw.cookie.jdbc.DatabaseHelper;
import com.hw.cookie.jdbc.GeneratedKey;
import com.hw.cookie.jdbc.GeneratedKeyHolder;
import com.hw.cookie.jdbc.ResultMapper;
import com.hw.cookie.jdbc.SchemaHelper;
import com.hw.cookie.synchro.dao.SynchroMetadataDao;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroEntry;
import com.hw.cookie.synchro.model.SynchroInfo2;
import com.hw.cookie.synchro.model.SynchroInfoReader;
import com.hw.cookie.synchro.model.SynchroReset;
import com.hw.cookie.synchro.model.SynchroState;
import com.hw.cookie.synchro.model.SynchroType;
import com.ixrovel.util.CollectionUtils;
import com.ixrovel.util.Pair2;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * DAO for the metadata table in the SQLite database.
 * Manages metadata as well as the links between metadata and documents.
 *
 * <br /> To save a metadata: {@link #execute(Metadata2)}
 * <br /> To save a link: {@link MetadataDao#addLink(com.hw.cookie.document.metadata.DocumentMetadataLink)}
 * <br /> To delete a metadata: {@link #deleteById(Integer)} or {@link #deleteLocal(Metadata2)}
 * <br /> The uuid is the id on cloud side
 */
public final class MetadataDao<T extends Document2> extends BaseDao {
	/**
	 * Log tag used when a caching row mapper meets an id that is not in the cache.
	 */
	private static final String TAG = "MetadataDao";

	/**
	 * The LEFT JOIN leaves l.metadata_id NULL exactly when a metadata row has no link at all, so
	 * this selects unlinked metadata whose type id is not in ALLOW_ORPHAN_TYPES_IDS. That id list
	 * is joined into the SQL once, when the class loads.
	 */
	private static final String ORPHAN_METADATA_QUERY =
			"SELECT  m.id as id,  m.type as type, m.name as name, m.icon as icon, " +
					" m.created as created, m.uuid as uuid, m.revision as revision, m.state as state " +
					" FROM @@metadata@@ m LEFT JOIN @@document_metadata@@ l ON m.id = l.metadata_id WHERE m.type NOT IN(" +
					StringUtils.join(TypeMetadata.ALLOW_ORPHAN_TYPES_IDS, ", ") + ") AND l.metadata_id IS NULL ";

	/**
	 * ?1 is the metadata id; only links to documents whose state column equals SynchroState.LOCAL
	 * are removed.
	 */
	private static final String DELETE_LOCAL_LINKS_QUERY = "DELETE FROM @@document_metadata@@ WHERE metadata_id = ?1 AND document_id IN (SELECT id FROM @@document@@ WHERE state = " + SynchroState.LOCAL.id + ") ";

	/**
	 * Has no WHERE clause, so it clears the cloud uuid to 0 and the action to NOP on every link
	 * row of the table.
	 */
	private static final String RESET_LINKS_QUERY = "UPDATE @@document_metadata@@ SET uuid = 0, action = " + SynchroAction.NOP.id;
	/**
	 * The same reset restricted to the links of one document, bound as ?1.
	 */
	private static final String RESET_LINK_BY_DOCUMENT_QUERY = RESET_LINKS_QUERY + " WHERE document_id = ?1";

	/**
	 * Shared in-memory index of metadata by id, by type and by linked document; the write methods
	 * below update it next to the database.
	 */
	public final MetadataCache cache;
	/**
	 * Synchro type under which synchroDao records the actions of this DAO's metadata.
	 */
	public final SynchroType synchroType;

	/**
	 * Lazily created row mapper used to read the metadata table.
	 */
	private ResultMapper<Metadata2> metadataRowMapper;


	/**
	 * Raw table names that resolveTableNames puts in place of the placeholders.
	 */
	private final String metadataTableName;
	private final String documentTableName;
	private final String documentMetadataTableName;

	/**
	 * Resolved table names, passed as the table argument of database insert, update and delete
	 * calls.
	 */
	public final String metadataTable;
	private final String documentMetadataTable;
	public final SynchroMetadataDao synchroDao;

	/**
	 * Set by initializeAll so its full load runs at most once per DAO instance.
	 */
	private boolean initialized;

	public MetadataDao(SynchroType synchroType, DatabaseHelper databaseHelper, String metadataTableName, String documentTableName, String documentMetadataTableName) {
		super(databaseHelper);
		this.metadataTableName = metadataTableName;
		this.documentTableName = documentTableName;
		this.documentMetadataTableName = documentMetadataTableName;
		this.cache = new MetadataCache();

		// The three name fields must be assigned before these calls, since resolveTableNames reads
		// them.
		metadataTable = resolveTableNames("@@metadata@@");
		documentMetadataTable = resolveTableNames("@@document_metadata@@");
		synchroDao = new SynchroMetadataDao(databaseHelper);
		this.synchroType = synchroType;
	}

	private String resolveTableNames(String query) {
		return query
				.replace("@@document@@", documentTableName)
				.replace("@@metadata@@", metadataTableName)
				.replace("@@document_metadata@@", documentMetadataTableName);
	}

	/**
	 * Saves with an UPDATE synchro action. The returned object may be a different, already stored
	 * instance, so callers should use the return value.
	 */
	public final Metadata2 execute(Metadata2 metadata) {
		return saveMetadata(metadata, SynchroAction.UPDATE);
	}

	/**
	 * A null id means the metadata may be new. A row of the same type and case-insensitive name is
	 * then returned as is, and the argument's own fields, such as its icon, are not written. Only
	 * when no such row exists is the argument inserted. A non-null id always goes to update.
	 */
	private Metadata2 saveMetadata(final Metadata2 metadata, SynchroAction action) {
		// Only a null object or a null name is rejected; an empty name passes.
		if (metadata == null || metadata.name == null) {
			throw new IllegalArgumentException("Metadata cannot be null or empty !");
		}
		if (metadata.id == null) {
			Metadata2 existing = findByName(metadata.type, metadata.getName());
			if (existing == null) {
				insert(metadata, action);
				return metadata;
			}
			return existing;
		}
		update(metadata, action);
		return metadata;
	}

	/**
	 * Synchronize the metadata list of document and persist change.
	 */
	public final void syncDocumentMetadata(T document) {
		// persisted holds the links the cache knows for this document; current holds what the
		// document holds in memory now.
		List<Metadata2> persisted = cache.getMetadataByDocument(document.getId());
		Collection<Metadata2> current = document.getAllMetadata();

		final List<Metadata2> toSave = new ArrayList<>();
		// The collector gets this DAO, the current metadata and the empty toSave list.
		// runInTransaction runs it before the loops below read toSave.
		MetadataCollector collector = new MetadataCollector(this, current, toSave);
		database.runInTransaction(collector);

		// Anything linked before but absent from toSave is unlinked; contains relies on Metadata2
		// equality.
		for (Metadata2 metadata : persisted) {
			if (!toSave.contains(metadata)) {
				unlinkMetadata(document, metadata);
			}
		}

		// New entries are inserted with UPDATE when their state is not local, else with NOP. A
		// link is written only when both ids exist and the link was not persisted, so existing
		// links are not rewritten. If an insert gets no key, the id stays null and no link is
		// made.
		for (Metadata2 metadata : toSave) {
			if (metadata.id == null) {
				insert(metadata, metadata.syncState.notLocal() ? SynchroAction.UPDATE : SynchroAction.NOP);
			}
			if (metadata.id != null && document.getId() != null &&
					!persisted.contains(metadata)) {
				linkMetadata(document, metadata);
			}
		}

		// Replace the document's metadata with the saved ones
		document.setMetadata(toSave);
	}

	/**
	 * Metadata with an id is returned untouched; otherwise getOrCreate finds it by type and name,
	 * or inserts it with an UPDATE action.
	 */
	Metadata2 resolveExisting(Metadata2 metadata) {
		return metadata.id != null ? metadata : getOrCreate(metadata.type, metadata.name);
	}

	// --- CRUD ---

	/**
	 * Insert metadata in db.
	 * @param action synchro action recorded for metadata whose type allows orphans
	 */
	private boolean insert(Metadata2 metadata, SynchroAction action) {
		// The holder receives the row id that the insert generates.
		GeneratedKey key = new GeneratedKeyHolder();
		SynchroInfo2 info = metadata.syncInfo;

		// Any created date already set on the object is overwritten with the current time before
		// the row is written.
		metadata.setCreated(new Date());
		database.insert(
				metadataTable,
				resolveTableNames("INSERT INTO @@metadata@@ (name, type, icon, created, uuid, revision, state) " +
										" VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)"),
				key,
				metadata.getName(), metadata.type.id, metadata.icon,
				metadata.getCreated(),
				metadata.uuid,
				info.revision, metadata.syncState.id
		);
		// Without a generated key the id stays null and the metadata is neither cached nor given a
		// synchro action.
		if (key.getKey() == null) {
			return false;
		}
		// The cache receives the metadata only after its database id is known.
		metadata.id = key.getKey().intValue();
		cache.put(metadata);

		// Only types that allow orphans get a synchro action here; others get one when they are
		// linked or updated.
		if (metadata.type.orphanAllowed()) {
			synchroDao.setAction(metadata, synchroType, action);
		}
		return true;
    }

	/**
	 * Writes name, icon, uuid, revision and state; the type and created columns never change after
	 * insert. It returns true only when exactly one row matched, but records the synchro action
	 * whatever the row count.
	 */
	private boolean update(Metadata2 metadata, SynchroAction action) {
		SynchroInfo2 info = metadata.syncInfo;
		int recordsUpdated = database.update(
				metadataTable,
				resolveTableNames("UPDATE @@metadata@@ SET name = ?1, icon = ?2, uuid = ?3, revision = ?4, state = ?5 WHERE id = ?6"),
				new Object[]{metadata.name, metadata.icon, metadata.uuid,
						info.revision, metadata.syncState.id,
						metadata.id});
		boolean updated = recordsUpdated == 1;
		synchroDao.setAction(metadata, synchroType, action);
		return updated;
	}

	private void deleteLinks(Metadata2 metadata) {
		deleteLinksByMetadata(metadata.id);
	}

	/**
	 * Removes every link row of the metadata whatever its action; the cache is not touched.
	 */
	private void deleteLinksByMetadata(Integer metadataId) {
		database.delete(documentMetadataTable, resolveTableNames("DELETE FROM @@document_metadata@@ WHERE metadata_id = ?1 "), metadataId);
	}

	/**
	 * The steps run in order: links to local documents are deleted, the remaining links are marked
	 * DELETE_EVERYWHERE_WITHOUT_DEPS, the cache entry is dropped, synchroDao marks the metadata
	 * deleted, and finally the row is removed. The result is true when exactly one metadata row
	 * was deleted.
	 */
	public final boolean delete(Metadata2 metadata) {
		// Remove the links between this metadata and local documents
		database.delete(documentMetadataTable, resolveTableNames(DELETE_LOCAL_LINKS_QUERY), metadata.id);
		// The remaining links are marked for deletion everywhere
		database.update(documentMetadataTable, resolveTableNames("UPDATE @@document_metadata@@ SET action = ?2 WHERE metadata_id = ?1 "), metadata.id, SynchroAction.DELETE_EVERYWHERE_WITHOUT_DEPS.id);
		this.cache.remove(metadata);
		this.synchroDao.markDeleted(metadata, synchroType, true);
		return database.delete(metadataTable,
				resolveTableNames("DELETE FROM @@metadata@@ WHERE id = ?1"),
				metadata.id
		) == 1;
	}

	/**
	 * Delete metadata locally with all related data.
	 */
	public final boolean deleteLocal(Metadata2 metadata) {
		// Unlike delete, every link is removed outright and the synchro entry is removed, so no
		// deletion is recorded for the cloud side.
		deleteLinks(metadata);
		cache.remove(metadata);
		synchroDao.remove(metadata, synchroType);
		return database.delete(metadataTable,
				resolveTableNames("DELETE FROM @@metadata@@ WHERE id = ?1"),
				metadata.id
		) == 1;
	}

	/**
	 * This method is used to delete a metadata:
	 * - delete all links
	 * - delete the database entry
	 *
	 * This will not delete any synchro info.
	 */
	public final void deleteById(Integer metadataId) {
		// Links go first, then the row; the cache and synchroDao are left unchanged.
		deleteLinksByMetadata(metadataId);
		database.delete(metadataTable,
				resolveTableNames("DELETE FROM @@metadata@@ WHERE id = ?1"),
				metadataId
		);
	}

	/**
	 * Returns a copy of the cache's collection, so it sees only metadata already loaded or
	 * inserted.
	 */
	public final List<Metadata2> getByType(TypeMetadata type) {
		return new ArrayList<>(cache.byType.get(type));
	}

	/**
	 * The inner join means only metadata with at least one link row is returned, and DISTINCT
	 * collapses the duplicates that several links produce. The mapper returns cached instances for
	 * known ids and caches any new ones.
	 */
	public final List<Metadata2> loadByType(TypeMetadata type) {
		return database.query(resolveTableNames(
				"SELECT  DISTINCT m.id as id,  m.type as type, m.name as name, m.icon as icon, " +
				" m.created as created, m.uuid as uuid, m.revision as revision, m.state as state " +
				" FROM @@document_metadata@@ l " +
				" JOIN @@metadata@@ m " +
				" ON m.id = l.metadata_id " +
				" WHERE m.type = ?1"), new CachingMetadataRowMapper(true), type.id);
	}

	/**
	 * Lazily created mapper with createOnMiss false: it returns cached instances, and for an
	 * uncached row it logs a warning and returns an object that is not cached.
	 */
	private ResultMapper<Metadata2> getRowMapper() {
		if (metadataRowMapper == null) {
			metadataRowMapper = new CachingMetadataRowMapper();
		}
		return metadataRowMapper;
	}

	/**
	 * IF NOT EXISTS makes this safe to repeat. The link table's primary key (document_id,
	 * metadata_id) allows one row per pair, which the INSERT OR REPLACE in insertLink relies on. A
	 * link uuid defaults to 0, meaning it is not on the cloud yet.
	 */
	public final void createTables(SchemaHelper schema) {
		schema.execute(
				resolveTableNames("CREATE TABLE IF NOT EXISTS @@metadata@@ (" +
										  "id INTEGER NOT NULL PRIMARY KEY autoincrement," +
										  "type int NOT NULL," +
										  "name varchar(255) NOT NULL," +
										  "icon varchar(255) default NULL," +
										  "created TIMESTAMP default CURRENT_TIMESTAMP," +
										  "uuid int(11) default NULL," +
										  "revision int(11) default 0," +
										  "state int(11) default 0)")
		);
		schema.execute(
				resolveTableNames("CREATE TABLE IF NOT EXISTS @@document_metadata@@ (" +
								"document_id int(11) NOT NULL," +
								"metadata_id int(11) NOT NULL, " +
								"action int(11) NOT NULL, " +
								"uuid int(11) NOT NULL DEFAULT 0, " +
								"PRIMARY KEY (document_id, metadata_id)," +
								"FOREIGN KEY (metadata_id) REFERENCES @@metadata@@ (id)," +
								"FOREIGN KEY (document_id) REFERENCES @@document@@ (id))"));
	}

	// -- Find metadata --

	/**
	 * Retrieve a metadata with a given cloud uuid in the database.
	 */
	public final Metadata2 findByUuid(int uuid) {
		// The lookup is exact on the cloud uuid; mergeFromCloud treats a null result as no match.
		return database.queryForObject(
				resolveTableNames("SELECT  m.id as id,  m.type as type, m.name as name, m.icon as icon, " +
										  " m.created as created, m.uuid as uuid, m.revision as revision, m.state as state " +
										  " FROM @@metadata@@ m " +
										  " WHERE m.uuid = ?1") , getRowMapper(), uuid);
	}

	/**
	 * Synchronize metadata with data received from cloud side.
	 */
	public final Metadata2 mergeFromCloud(Metadata2 desktopMetadata) {

		// Cloud data is matched by uuid, so metadata without one is rejected.
		if (!desktopMetadata.hasUuid()) {
			throw new IllegalArgumentException("Metadata should have uuid");
		}

		SynchroAction action;

		// An object without a local id is matched first by cloud uuid, then by type and
		// case-insensitive name.
		if (desktopMetadata.id == null) {
			// metadata did not exist locally yet
			Metadata2 metadata2 = findByUuid(desktopMetadata.uuid);

			String otherName = desktopMetadata.getName();
			// A uuid match takes the cloud name when it differs under a case-sensitive comparison,
			// adopts the cloud sync info and becomes SYNC.
			if (metadata2 != null) {
				// a metadata with same uuid found
				if (!otherName.equals(metadata2.getName())) {
					metadata2.setName(otherName);
				}
				metadata2.syncInfo = desktopMetadata.syncInfo;
				metadata2.syncState = SynchroState.SYNC;
				desktopMetadata = metadata2;
				action = SynchroAction.NOP;
			} else {
				// no metadata with same uuid found
				metadata2 = findByName(desktopMetadata.type, otherName);
				if (metadata2 == null) {
					// no metadata with same name found, create
					insert(desktopMetadata, SynchroAction.NOP);
					return desktopMetadata;
				} else {
					// a metadata with same name found
					metadata2.syncInfo = desktopMetadata.syncInfo;
					metadata2.uuid = desktopMetadata.uuid;
					metadata2.syncState = SynchroState.SYNC;
					desktopMetadata = metadata2;

					action = SynchroAction.NOP;
				}
			}
		} else {
			// A known local id is trusted: the passed object is marked SYNC and its values are
			// written over the row.
			desktopMetadata.syncState = SynchroState.SYNC;
			action = SynchroAction.NOP;
		}

		// NOP is recorded because these values came from the cloud and need no upload.
		update(desktopMetadata, action);
		return desktopMetadata;
	}

	/**
	 * A new entry is inserted with UPDATE, so types that allow orphans are queued for upload.
	 */
	public final Metadata2 getOrCreate(TypeMetadata type, String name) {
		Metadata2 metadata = findByName(type, name);
		if (metadata == null) {
			metadata = Metadata2.create(type, name);
			insert(metadata, SynchroAction.UPDATE);
		}
		return metadata;
	}

	/**
	 * LOWER on both sides makes "Fantasy" match "fantasy"; the type id must also be equal.
	 */
	public final Metadata2 findByName(TypeMetadata type, String name) {
		return database.queryForObject(resolveTableNames(
				"SELECT  m.id as id,  m.type as type, m.name as name, m.icon as icon, " +
				" m.created as created, m.uuid as uuid, m.revision as revision, m.state as state " +
				" FROM @@metadata@@ m " +
				" WHERE LOWER(m.name) = LOWER(?1) AND m.type = ?2"), getRowMapper(), name, type.id);
	}

	public final void replaceMetadata(Metadata2 toReplace, Metadata2 replaceWith) {
		moveLinks(toReplace, replaceWith, false);
	}

	public final void mergeMetadata(Metadata2 toRemove, Metadata2 survivor) {
		moveLinks(toRemove, survivor, true);
	}

	/**
	 * The cache is updated first. Each document linked to toRemove but not to survivor is attached
	 * to survivor and collected. Example: toRemove is linked to documents 1 and 2 and survivor to
	 * 2, so only document 1 is moved.
	 */
	private void moveLinks(Metadata2 toRemove, final Metadata2 survivor, boolean merge) {
		final List<Integer> docsToMove = new ArrayList<>();
		MetadataCache cache = this.cache;
		Collection<Integer> toRemoveIds = cache.documentIdsByMetadata.get(toRemove);
		Collection<Integer> survivorIds = cache.documentIdsByMetadata.get(survivor);
		for (Integer documentId : toRemoveIds) {
			if (!survivorIds.contains(documentId)) {
				cache.attach(documentId, survivor);
				docsToMove.add(documentId);
			}
		}
		cache.remove(toRemove);

		// Move the links of these documents to the survivor, unless such a link already exists
		if (docsToMove.size() > 0) {
			// The lambda goes to an execute overload, not to execute(Metadata2). Each row is
			// repointed only when no survivor link exists for that document, since a second row
			// would break the (document_id, metadata_id) primary key.
			execute(() -> {
				for (Integer documentId : docsToMove) {
					Integer nbLinks = database.queryForInt(resolveTableNames("SELECT count(l.uuid) FROM @@document_metadata@@ l WHERE l.metadata_id = ?1 AND l.document_id = ?2"), survivor.id, documentId);
					if (nbLinks == 0) {
						database.update(documentMetadataTable, resolveTableNames("UPDATE @@document_metadata@@ SET metadata_id = ?1 WHERE metadata_id = ?2 AND document_id = ?3"), survivor.id, toRemove.id, documentId);
					}
				}
			});
		}

		// Whatever links are still on toRemove, such as those of documents already linked to
		// survivor, are deleted.
		deleteLinks(toRemove);
		// A merge drops toRemove's synchro entry and queues survivor for upload.
		if (merge) {
			synchroDao.remove(toRemove, synchroType);
			synchroDao.setAction(survivor, synchroType, SynchroAction.UPDATE);
		} else {
			// A replace keeps a cloud trace. A non-local toRemove with a uuid gets a REPLACE entry
			// pointing at survivor, or a new UPDATE entry when it had none. One with only a local
			// id loses its entry.
			int survivorId = survivor.id;
			if (toRemove.hasUuid()) {
				if (toRemove.getSyncState().notLocal()) {
					SynchroEntry entry = synchroDao.find(toRemove.getId(), synchroType);
					if (entry == null) {
						synchroDao.insert(toRemove, synchroType, SynchroAction.UPDATE);
					} else {
						entry.targetLocalId = survivorId;
						entry.action = SynchroAction.REPLACE;
						entry.uuid = toRemove.getUuid();
						entry.revision = toRemove.getSyncInfo().revision;
						synchroDao.saveEntry(entry);
					}
				}
			} else if (toRemove.getId() != null) {
				synchroDao.remove(toRemove, synchroType);
			}
			// Pending replacements that targeted the removed metadata now target the survivor
			synchroDao.database.update("synchro",
					"UPDATE synchro SET target_local_id = ?1 WHERE type = ?2 AND target_local_id = ?3 AND action = ?4",
					new Object[]{survivorId, synchroType.id, toRemove.getId(),
							SynchroAction.REPLACE.id});
		}
		// The row is deleted only after its links, since the link table references metadata ids by
		// foreign key.
		database.delete(metadataTable,
							resolveTableNames("DELETE FROM @@metadata@@ WHERE id = ?1"),
							toRemove.id
		);
		cache.remove(toRemove);
	}

	// --- Links management ---

	public final void unlinkDocument(T document) {
		unlinkDocumentById(document.getId());
	}

	/**
	 * Delete all links related to Document.
	 */
	public final void unlinkDocumentById(Integer documentId) {
		// Deletes every link row of the document whatever its action, then detaches each cached
		// metadata. Assigning documentId to an int unboxes it, so a null id throws.
		database.delete(documentMetadataTable,
				resolveTableNames("DELETE FROM @@document_metadata@@ WHERE document_id = ?1"),
				documentId
		);
		MetadataCache cache = this.cache;
		int docId = documentId;
		// The cache still holds the links at this point, since only the database rows were deleted
		// above.
		Collection<Metadata2> metadata = cache.getMetadataByDocument(docId);
		for (Metadata2 m : metadata) {
			cache.detach(docId, m);
		}
	}

	public final void unlinkAll(List<T> deletedDocuments) {
		for (T document : deletedDocuments) {
			unlinkDocument(document);
		}
	}

	/**
	 * Unlike unlinkDocument this changes only the database; the cache keeps the links.
	 */
	public final void deleteLinksOf(T document) {
		database.delete(documentMetadataTable, resolveTableNames("DELETE FROM @@document_metadata@@ WHERE document_id = ?1"), document.getId());
	}

	/**
	 * Persist a link between a metadata and a document
	 */
	public final void linkMetadata(T document, Metadata2 metadata) {
		// Links of non-local documents are queued with UPDATE for upload; link uuid 0 marks a link
		// not yet on the cloud.
		SynchroAction action = document.getSynchroState().notLocal() ? SynchroAction.UPDATE : SynchroAction.NOP;
        insertLink(0, document.getId(), metadata.id, action);
		// Metadata without a cloud uuid that gets linked to a synced document becomes SYNC and is
		// queued with UPDATE.
		if (document.getSynchroState().notLocal() && !metadata.hasUuid()) {
			metadata.syncState = SynchroState.SYNC;
			update(metadata, SynchroAction.UPDATE);
		}
	}

	public final void addLink(DocumentMetadataLink dm) {
		// Uses the link's own uuid and action rather than deriving them from the document.
		insertLink(dm.linkUuid, dm.documentId, dm.metadataId, dm.action);
	}

	private void insertLink(int uuid, int documentId, int metadataId, SynchroAction action) {
		// Because of the composite primary key, an existing row for the same pair is replaced,
		// action and uuid included. The cache then records the link.
		database.insert(
				documentMetadataTable,
				resolveTableNames("INSERT OR REPLACE INTO @@document_metadata@@ (document_id, metadata_id, action, uuid) VALUES (?1, ?2, ?3, ?4)"),
				new Object[] { documentId, metadataId, action.id, uuid });
		cache.addLink(documentId, metadataId);
	}

	/**
	 * Handle metadata unlinking from a document.
	 * <li>document is local or has no uuid: the link is deleted, and the metadata too if it is orphan</li>
	 * <li>otherwise: a delete action is set on the link; a synced metadata without any remaining synced link
	 * becomes local, and the metadata is deleted if it is orphan</li>
	 *
	 * In both cases the link is then removed from the cache.
	 *
	 * @param document The document currently associated with the metadata
	 * @param metadata The metadata to remove
	 */
	public final void unlinkMetadata(T document, Metadata2 metadata) {
		// Local documents, and documents without a cloud uuid, have nothing to tell the cloud, so
		// the link is simply deleted.
		if (document.getSynchroState().local() || !document.hasUuid()) {
			dissociateMetadata(document, metadata);
		} else {
			// A synced document keeps the row but marks it DELETE_EVERYWHERE_WITHOUT_DEPS so
			// synchronization can propagate the removal.
			database.update(documentMetadataTable, resolveTableNames("UPDATE @@document_metadata@@ SET action = ?1 WHERE document_id = ?2 AND metadata_id = ?3"),
							SynchroAction.DELETE_EVERYWHERE_WITHOUT_DEPS.id, document.getId(), metadata.id
			);

			if (!metadata.type.orphanAllowed()) {
				if (metadata.syncState.notLocal()) {
					// Counts links that exist on the cloud, meaning a non-zero, non-null uuid.
					Integer nbLinks = database.queryForInt(resolveTableNames("SELECT count(l.uuid) FROM @@document_metadata@@ l WHERE l.metadata_id = ?1 AND (l.uuid != 0 AND l.uuid IS NOT NULL)"), metadata.id);
					if (nbLinks == 0) {
						// Two saves in a row, both taking the update path because the id is set.
						// The first writes uuid 0 and records DELETE_FROM_CLOUD_WITHOUT_DEPS; the
						// second writes the LOCAL state and records NOP.
						metadata.uuid = 0;
						saveMetadata(metadata, SynchroAction.DELETE_FROM_CLOUD_WITHOUT_DEPS);
						metadata.syncState = SynchroState.LOCAL;
						saveMetadata(metadata, SynchroAction.NOP);
					}
				}

				// deleteIfOrphan counts every link row of the metadata whatever its action.
				deleteIfOrphan(metadata);
			}
		}

		// Both branches end by dropping the link from the cache.
		cache.detach(document.getId(), metadata);
	}

	/**
	 * Removes the link between the document and the metadata from the cache, then updates the document.
	 * @param document the document linked to the metadata
	 * @param metadata the metadata
	 */
	public void associateMetadata(T document, Metadata2 metadata) {
		// Nothing is written to the database here; only the cache and the document object change.
		cache.detach(document.getId(), metadata);
		document.addMetadata(metadata);
	}

	/**
	 * This method remove a document - metadata link without any
	 * side effect on metadata, except deleting it when it becomes orphan.
	 *
	 * @param document the document to dissociate the metadata from
	 * @param metadata the metadata to remove
	 */
	public void dissociateMetadata(T document, Metadata2 metadata) {
		// The cache is not touched here; unlinkMetadata detaches the link afterwards.
		deleteLink(document.getId(), metadata.id);

		if (!metadata.type.orphanAllowed()) {
			deleteIfOrphan(metadata);
		}
	}

	private void deleteIfOrphan(Metadata2 metadata) {
		// count(l.uuid) counts non-null uuids, and since the column is NOT NULL DEFAULT 0 this
		// equals the number of link rows.
		Integer nbLinks = database.queryForInt(resolveTableNames("SELECT count(l.uuid) FROM @@document_metadata@@ l WHERE l.metadata_id = ?1"), metadata.id);
		if (nbLinks == 0) {
			deleteLocal(metadata);
		}
	}

	/** Only delete the link without consequences on metadata object */
	private void deleteLink(Integer documentId, Integer metadataId) {
		database.delete(documentMetadataTable, resolveTableNames("DELETE FROM @@document_metadata@@ WHERE document_id = ?1 AND metadata_id = ?2"), documentId, metadataId);
	}

	/** Sets the link of the document and the metadata back to no pending action. */
	public final void clearLinkAction(T document, Metadata2 metadata) {
		// Only the action changes; the link and its uuid are kept.
		database.update(documentMetadataTable, resolveTableNames("UPDATE @@document_metadata@@ SET action = ?1 WHERE document_id = ?2 AND metadata_id = ?3"),
				SynchroAction.NOP.id, document.getId(), metadata.id);
	}

	/**
	 * Returns the link with given uuid.
	 */
	public final DocumentMetadataLink findLinkByUuid(int linkUuid) {
		// The inner joins mean a link whose document or metadata row is gone is not found.
		return database.queryForObject(
				resolveTableNames("SELECT l.uuid as link_uuid, document_id, metadata_id, d.uuid as document_uuid, m.uuid as metadata_uuid, action " +
										  " FROM @@document_metadata@@ l JOIN @@document@@ d " +
										  " ON d.id = document_id " +
										  " JOIN @@metadata@@ m " +
										  " ON m.id = metadata_id " +
										  " WHERE l.uuid = ?1") , getLinkRowMapper(), linkUuid);
	}

	/**
	 * Returns a list of id of document which have linked the given metadata.
	 * @param metadata the searched metadata.
	 * @return a list of document id.
	 */
	public final List<Integer> getLinkedDocumentIds(Metadata2 metadata) {
		MetadataCache cache = this.cache;
		// Copies the cache's set, so links not loaded into the cache are not included.
		return new ArrayList<>(cache.documentIdsByMetadata.get(metadata));
	}

	/**
	 * Returns the metadata attached to a document, from the cache or else from the database.
	 */
	public final List<Metadata2> getMetadataOf(T document) {
		// Retrieve metadata populated by the cache
		List<Metadata2> fromCache = cache.getMetadataByDocument(document.getId());

		// When the cache has nothing, the query builds new objects with a non-caching mapper, so
		// they are not the cached instances. A document that truly has no metadata reaches the
		// database on every call.
		return fromCache.isEmpty()
				? database.query(resolveTableNames("SELECT  m.id as id,  m.type as type, m.name as name, m.icon as icon, "
													 + " m.created as created, m.uuid as uuid, m.revision as revision, m.state as state "
													 + " FROM @@metadata@@ m , @@document_metadata@@ l , @@document@@ d where d.id = ?1 and l.metadata_id = m.id"
													 + " and l.document_id = d.id"), new MetadataRowMapper(null), document.getId())
				: fromCache;
	}

	public final synchronized void initializeAll(DocumentFilter<T> refresher) {
		// The flag is set before any work, so a run that fails partway is not retried.
		if (initialized) return;
		initialized = true;
		// Remove links to deleted documents
		List<Pair2<Integer, Integer>> deleted = database.query(resolveTableNames("SELECT dm.document_id as document_id, dm.metadata_id as metadata_id FROM @@document_metadata@@ dm where dm.document_id not in (SELECT id FROM @@document@@)"),
				c -> Pair2.of(c.getInt("document_id"), c.getInt("metadata_id")));
		for (Pair2<Integer, Integer> deletion : deleted) {
			deleteLink(deletion.first, deletion.second);
		}

		// The metadata row count is used only as the upper bound of the paging loop.
		int nbMetadata = database.queryForInt(resolveTableNames("SELECT COUNT(*) from @@metadata@@"));

		// The refresher is the mapper's listener and is notified once per row; createOnMiss puts
		// every new row into the cache.
		CachingMetadataRowMapper metadataMapper = new CachingMetadataRowMapper(refresher, true);

		// Load by pages of 250 rows
		final int limit = 250;
		List<Metadata2> metadata = new ArrayList<>();
		// With 600 metadata rows the offsets are 0, 250 and 500. The query unites linked metadata
		// with all COLLECTION metadata, and SQLite applies LIMIT to the united result, which never
		// has more rows than the metadata table.
		for (int offset = 0; offset < nbMetadata; offset += limit) {
			database.query(resolveTableNames(
					"SELECT  DISTINCT m.id as id,  m.type as type, m.name as name, m.icon as icon, " +
							" m.created as created, m.uuid as uuid, m.revision as revision, m.state as state " +
							" FROM @@document_metadata@@ l " +
							" JOIN @@metadata@@ m " +
							" ON m.id = l.metadata_id " +
							" UNION " +
							"SELECT  DISTINCT m.id as id,  m.type as type, m.name as name, m.icon as icon, " +
							" m.created as created, m.uuid as uuid, m.revision as revision, m.state as state " +
							" FROM @@metadata@@ m" +
							" WHERE m.type = ?1" +
							" LIMIT " + offset + ", " + limit), metadataMapper, metadata ,Integer.valueOf(TypeMetadata.COLLECTION.id));
		}

		// retrieve document-metadata links
		database.query(
				resolveTableNames("SELECT document_id, metadata_id FROM @@document_metadata@@ WHERE action != ?1"),
				                      new MetadataLinkCounter(this), SynchroAction.DELETE_EVERYWHERE_WITHOUT_DEPS.id);
	}

	public final synchronized void initializeAllLazy(DocumentFilter<T> refresher) {
		// Loads every metadata row into the cache but reads no link rows, so document-based cache
		// lookups stay empty. It has no run-once guard, and a null count is treated as 0.
		int nbMetadata = ContextHelper.orDefault(database.queryForInt(resolveTableNames("SELECT COUNT(*) from @@metadata@@")), 0);
		CachingMetadataRowMapper metadataMapper = new CachingMetadataRowMapper(true);

		// Load by pages of 250 rows
		final int limit = 250;
		for (int offset = 0; offset < nbMetadata; offset += limit) {
			database.query(resolveTableNames(
					"SELECT  m.id as id,  m.type as type, m.name as name, m.icon as icon, " +
							" m.created as created, m.uuid as uuid, m.revision as revision, m.state as state " +
							" FROM @@metadata@@ m " +
							" LIMIT " + offset + ", " + limit), metadataMapper);
		}
	}

	public final SynchroEntry getSynchroInfo(Metadata2 metadata) {
		return synchroDao.find(metadata.id, synchroType);
	}

	public final void setActionOf(T document, SynchroAction action) {
		database.update(documentMetadataTable, resolveTableNames("UPDATE @@document_metadata@@ SET action = ?1 WHERE document_id = ?2"), action.id, document.getId());
	}

	public final void setActionIfUnset(T document, SynchroAction action) {
		database.update(documentMetadataTable, resolveTableNames("UPDATE @@document_metadata@@ SET action = ?1 WHERE document_id = ?2 AND (uuid = 0 OR uuid IS NULL)"), action.id, document.getId());
	}

	public final void ensureSynced(Metadata2 metadata) {
		// A metadata without an id is first resolved by type and name, which may insert it.
		if (metadata.id == null) {
			metadata = resolveExisting(metadata);
		}
		SynchroEntry entry = getSynchroInfo(metadata);
		// Only metadata with no synchro entry is touched. A non-SYNC one becomes SYNC and is
		// queued with UPDATE; an already SYNC one gets a NOP entry.
		if (entry == null) {
			if (metadata.syncState != SynchroState.SYNC) {
				metadata.syncState = SynchroState.SYNC;
				update(metadata, SynchroAction.UPDATE);
			} else {
				synchroDao.setAction(metadata, synchroType, SynchroAction.NOP);
			}
		}
		getSynchroInfo(metadata);
	}

	public final void resetSyncState() {
		// In-memory objects in the cache are reset first. The database then loses uuids and
		// revisions on metadata, uuids and actions on links, and the synchro entries of this type.
		// The metadata state column is not reset.
		SynchroReset.reset(CollectionUtils.toList(cache.byId));
		database.update(metadataTable, resolveTableNames("UPDATE @@metadata@@ SET uuid = 0, revision = 0"));
		database.update(documentMetadataTable, resolveTableNames(RESET_LINKS_QUERY));
		synchroDao.clearType(synchroType);
	}

	public final boolean hasPendingActions(T doc) {
		// Parameters bind by number, so NOP is ?1 and the document id is ?2. Only links whose
		// document and metadata both have cloud uuids count.
		String query = "SELECT count(l.uuid) " +
				" FROM @@document_metadata@@ l " +
				" JOIN @@document@@ d " +
				" ON d.id = document_id " +
				" JOIN @@metadata@@ m " +
				" ON m.id = metadata_id " +
				" WHERE document_id = ?2 AND d.uuid != 0 AND m.uuid != 0 AND action != ?1";
		return database.queryForInt(resolveTableNames(query), SynchroAction.NOP.id, doc.getId()) > 0;
	}

	public final ActionMap<SynchroAction, DocumentMetadataLink> getUpdateLinks() {
		// Each update action maps to its matching links, read one query per action.
		ActionMap<SynchroAction, DocumentMetadataLink> ret = ActionMap.create(SynchroAction.class);
		for (SynchroAction action : SynchroAction.getUpdateActions()) {
			ret.putAll(action, findLinksByAction(action));
		}
		return ret;
	}

	public final ActionMap<SynchroAction, DocumentMetadataLink> getDeleteLinks() {
		// The same grouping for the delete actions.
		ActionMap<SynchroAction, DocumentMetadataLink> ret = ActionMap.create(SynchroAction.class);
		for (SynchroAction action : SynchroAction.getDeleteActions()) {
			ret.putAll(action, findLinksByAction(action));
		}
		return ret;
	}

	private List<DocumentMetadataLink> findLinksByAction(SynchroAction action) {
		// Links whose document or metadata has uuid 0 are skipped, so they wait until both sides
		// are on the cloud.
		String query = "SELECT l.uuid as link_uuid, document_id, metadata_id, d.uuid as document_uuid, m.uuid as metadata_uuid, action " +
				" FROM @@document_metadata@@ l " +
				" JOIN @@document@@ d " +
				" ON d.id = document_id " +
				" JOIN @@metadata@@ m " +
				" ON m.id = metadata_id " +
				" WHERE d.uuid != 0 AND m.uuid != 0 AND action = ?1";
		return database.query(resolveTableNames(query), getLinkRowMapper(), action.id);
	}

	public final void purgeOrphans() {
		// The mapper does not read the cache, so the objects given to cache.remove are new
		// instances built from the rows.
		List<Metadata2> metadataList = database.query(resolveTableNames(ORPHAN_METADATA_QUERY), new MetadataRowMapper(null));
		for (Metadata2 metadata : metadataList) {
			cache.remove(metadata);
			// A cloud deletion is recorded before the local row is removed.
			this.synchroDao.setAction(metadata, this.synchroType, SynchroAction.DELETE_FROM_CLOUD_WITHOUT_DEPS);
			database.delete(metadataTable,
					resolveTableNames("DELETE FROM @@metadata@@ WHERE id = ?1"),
					metadata.id
			);
		}
	}

	/**
	 * Maps a metadata row, with its synchro info, to a {@link Metadata2}.
	 */
	private static class MetadataRowMapper extends AbstractRowMapper {

		/**
		 * When set, it is notified after each mapped row.
		 */
		private final DocumentFilter<?> listener;

		MetadataRowMapper(DocumentFilter<?> listener) {
			this.listener = listener;
		}

		private final SynchroInfoReader synchroInfo = new SynchroInfoReader();

		/**
		 * The instance comes from Metadata2.create with the row's type and name; the other columns
		 * are then copied onto it. The listener is notified even when create returns null.
		 */
		public Metadata2 mapRow(DbCursor reader) throws Exception {
			Metadata2 metadata = Metadata2.create(TypeMetadata.from(reader.getInt("type")),
										reader.getString("name"));
			if (metadata == null) {
				// no metadata could be created for this row
				metadata = null;
			} else {
				// Revision and other sync fields are read from the same cursor row.
				metadata.syncInfo = SynchroInfoReader.read(reader);
				metadata.id = reader.getInt("id");
				metadata.uuid = reader.getInt("uuid");
				metadata.icon = reader.getString("icon");
				metadata.setCreated(reader.getDate("created"));
				metadata.syncState = SynchroState.from(reader.getInt("state"));
			}
			if (listener != null) listener.notifyRow();
			return metadata;
		}
	}

	private ResultMapper<DocumentMetadataLink> getLinkRowMapper() {
		// A new link mapper bound to this DAO is built on each call.
		return new MetadataLinkMapper(this);
	}

	/**
	 * A non-static inner class, so it can reach this DAO's cache.
	 */
	private final class CachingMetadataRowMapper extends MetadataRowMapper {

		/**
		 * When true, rows missing from the cache are mapped and added to it.
		 */
		private final boolean createOnMiss;

		private CachingMetadataRowMapper() {
			this(false);
		}

		private CachingMetadataRowMapper(boolean createOnMiss) {
			super(null);
			this.createOnMiss = createOnMiss;
		}

		private CachingMetadataRowMapper(DocumentFilter<T> refresher, boolean createOnMiss) {
			super(refresher);
			this.createOnMiss = createOnMiss;
		}

		@Override
		public Metadata2 mapRow(DbCursor reader) throws Exception {
			// On a cache hit the other columns are not read, so a change made directly to that row
			// does not reach the returned object.
			final Integer id = reader.getInt("id");
			Metadata2 metadata = cache.getById(id);
			if (metadata != null) {
				return metadata;
			}
			// On a miss, createOnMiss caches the newly mapped object. Otherwise a warning is
			// logged with an exception that carries the call stack, and the object is returned
			// uncached.
			if (createOnMiss) {
				metadata = super.mapRow(reader);
				cache.put(metadata);
			} else {
				Log.w(TAG, "Metadata " + reader.getInt("id") + " not found in cache", new IllegalStateException());
				metadata = super.mapRow(reader);
			}
			return metadata;
		}
	}
}
