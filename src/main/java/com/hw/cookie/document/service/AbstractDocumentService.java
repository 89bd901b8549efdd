/*
 * Coordinates a document store, a metadata DAO, a synchro service and a discussion service for
 * documents of type T, and answers the synchronization layer's queries about them.
 * bindStore(DocumentStore) registers this service as the store's create and load callback, so the
 * store drives onCreated, which rebuilds each document's metadata from the DAO. Saving goes
 * through saveDocument: version listener, store save, metadata sync, then a refresh that re-runs
 * onCreated. Deletion and archiving branch on each document's synchro state, and batch work is
 * wrapped in a DbOperation run by the store or the DAO. The store, the public metadataDao and the
 * synchro service must be assigned before the methods that use them are called; subclasses supply
 * onDelete, onAction and isSyncedRemotely, plus optional hooks.
 */
package com.hw.cookie.document.service;

import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.common.filter.MetadataFilter;
import com.hw.cookie.document.cache.DocumentLoader;
import com.hw.cookie.document.cache.DocumentStore;
import com.hw.cookie.document.cache.MetadataCache;
import com.hw.cookie.document.cache.MetadataDao;
import com.hw.cookie.document.metadata.DocumentMetadataLink;
import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.model.DocumentIterator;
import com.hw.cookie.jdbc.DbOperation;
import com.hw.cookie.jdbc.JdbcQueryBuilder;
import com.hw.cookie.synchro.dao.SynchroDao;
import com.hw.cookie.synchro.dao.SynchroMetadataDao;
import com.hw.cookie.synchro.model.CloudFileType;
import com.hw.cookie.synchro.model.DeleteMode;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroEntry;
import com.hw.cookie.synchro.model.SynchroInfo;
import com.hw.cookie.synchro.model.SynchroItem;
import com.hw.cookie.synchro.model.SynchroState;
import com.hw.cookie.synchro.model.SynchroType;
import com.hw.cookie.synchro.service.SynchroService;
import com.ixrovel.util.PerfTimer;

import logging.core.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Base document service coordinating the document store, the metadata and the synchronization.
 *
 * @param <T>
 */
public abstract class AbstractDocumentService<T extends Document2> implements DocumentLoader.CreateCallback<T>, DocumentLoader.LoadCallback<T>, DocumentSynchroHandler<T>,
		DocumentProvider<T> {

	/**
	 * Returned by both getListener and getCallback; only onSynchroAction(DocumentCallback)
	 * replaces it.
	 */
	protected DocumentCallback<T> listener;

	protected DiscussionService<T> discussionService;

	protected SynchroService synchroService;

	/**
	 * Public and assigned from outside this class; initialize and every metadata operation
	 * dereference it, so it must be set before initialize runs.
	 */
	public MetadataDao<T> metadataDao;
	/** Notified on document deletion */
	public DocumentDeleteListener<T> deleteListener;

	/**
	 * Optional: saveDocument calls it only when it is non-null and the document reports a new
	 * version, before the store save.
	 */
	public DocumentVersionListener<T> versionListener;

	/**
	 * Assigned only by bindStore(DocumentStore); almost every method dereferences it, so that
	 * binding must happen first.
	 */
	private DocumentStore<T> documentStore;

	protected AbstractDocumentService() {
	}

	@Override
	public final DocumentCallback<T> getListener() {
		return listener;
	}

	/** The same callback, as screens ask a {@link DocumentProvider} for it. */
	@Override
	public final DocumentCallback<T> getCallback() {
		return listener;
	}

	@Override
	public final void onSynchroAction(DocumentCallback callback) {
		this.listener = callback;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void bindStore(SynchroItem item) {
		// T erases to Document2, so an item that is not a Document2 fails here with a
		// ClassCastException; the item is then saved and its stored_file rows re-pointed by
		// updateStoredFiles.
		T t = (T) item;
		updateStoredFiles(t);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void deleteDocument(SynchroItem item, DeleteMode deleteMode) {
		T t = (T) item;
		// Goes through removeLocal (purge, delete listener, metadata unlink), not through the
		// store's delete or the onDelete hook.
		removeLocal(t);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final SynchroEntry getSynchroInfo(SynchroItem item) {
		T t = (T) item;
		return documentStore.getSynchroRecord(t);
	}

	/**
	 * Binds the document store and registers this service as its callback.
	 */
	protected final void bindStore(final DocumentStore<T> documentStore) {
		// The service implements both callbacks, so after these calls the store notifies it on
		// creation and on load.
		this.documentStore = documentStore;
		documentStore.addCreateListener(this);
		documentStore.setLoadListener(this);
	}

	public final void setSynchroService(SynchroService synchroService) {
		this.synchroService = synchroService;
	}

	@Override
	public final DiscussionService<T> getDiscussionService() {
		return discussionService;
	}

	public final void setDiscussionService(DiscussionService<T> discussionService) {
		this.discussionService = discussionService;
		// The discussion service is bound back to this provider, so a null argument fails here
		// with a NullPointerException.
		discussionService.bind(this);
	}

	@Override
	public final void initialize(DocumentFilter filter) {
		final PerfTimer timer = new PerfTimer("GenericDocumentServiceImpl", "init");
		// Metadata is loaded before the filter hears of it and before the filter is added as an
		// update listener, so the filter sees metadata first and documents second.
		metadataDao.initializeAll(filter);
		if (filter != null) {
			filter.onMetadataInitialized();
		}
		timer.mark("metadataDao.init");
		documentStore.addUpdateListener(filter);
		if (filter != null) {
			filter.onDocumentsInitialized();
		}
		timer.mark("initAllIfNeeded");
		// getAllDocuments is called here only to put the document count in the timing log, so
		// initialize pays for a full findAll.
		timer.mark("getAllDocuments:  " + getAllDocuments().size() + " documents");
		timer.finish();
	}

	@Override
	public final void reset() {
		metadataDao.resetSyncState();
	}

	@Override
	public void onCreated(T document) {
		// Rebuilds the document's metadata from what the DAO holds for it, grouped by type in a
		// multi-value ActionMap.
		List<Metadata2> metadataList = metadataDao.getMetadataOf(document);
		ActionMap<TypeMetadata, Metadata2> metadataMap = ActionMap.create(TypeMetadata.class);
		for (Metadata2 metadata2 : metadataList) {
			metadataMap.put(metadata2.type, metadata2);
		}

		for (TypeMetadata typeMetadata : metadataMap.keys()) {
			// Never empty: each key came from a put above.
			Collection<Metadata2> existings = metadataMap.get(typeMetadata);
			if (typeMetadata.isUnique()) {
				Metadata2 metadata4 = null;
				int i = 0;
				for (Metadata2 metadata2 : existings) {
					// Only the last entry of a unique type survives; e.g. three RATING entries a,
					// b, c leave c attached, and a and b are unlinked.
					if (i == existings.size() - 1) {
						// last one is the good one
						metadata4 = metadata2;
					} else {
						// detach the duplicate from the document
						removeMetadataFrom(metadata2, document);
					}
					i++;
				}
				// remove duplicates
				document.setMetadata(typeMetadata, Collections.singleton(metadata4));
			} else {
				// Asked before setMetadata, so the subclass sees the document's previous metadata
				// of this type; with the default hook this is always false and nothing is saved.
				boolean sync = needsSynchroFor(typeMetadata, document);
				document.setMetadata(typeMetadata, existings);
				if (sync) {
					documentStore.save(document);
				}
			}
			
			// Called once per onCreated run when FOLDER metadata is present, after it has been set
			// on the document.
			if (typeMetadata == TypeMetadata.FOLDER) {
				onFolderChanged(document);			
			}
		}
	}

	@Override
	public final boolean hasDocuments() {
		return documentStore.countWithUuid() > 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Document2 saveDocument(Document2 document) {
		// A null document is returned unchanged without touching the store.
		if (document != null) {
			if (document.hasNewVersion() && versionListener != null) {
				// Runs before the store save, so the listener sees the document before it is
				// persisted.
				versionListener.onNewVersion((T) document);
			}

			documentStore.save((T) document);
			// Its metadata (rating, tags, language...) is stored with it.
			metadataDao.syncDocumentMetadata((T) document);

			// refreshDocument re-runs onCreated inside a metadata DB operation, which may save the
			// document a second time if needsSynchroFor asks for it.
			refreshDocument((T) document);
		}
		return document;
	}

	public void updateStoredFiles(T document) {
		if (document != null) {
			documentStore.save(document);

			// Requires setSynchroService to have run, since synchroDao is read from it below.
			List<CloudFileType> types = CloudFileType.getAllByDocumentType(document.getDocumentType());
			SynchroDao synchroDao = synchroService.synchroDao;
			int size = types.size();
			// Slots 0 and 1 hold the document uuid and id, so the type ids start at slot 2.
			int index = 2;
			Integer[] params = new Integer[size + 2];
			params[0] = document.getUuid();
			params[1] = document.getId();
			Iterator<CloudFileType> iterator = types.iterator();
			while (iterator.hasNext()) {
				// E.g. uuid 40, id 12 and file types with ids 5 and 7 give params {40, 12, 5, 7},
				// and the builder is asked for two placeholders starting at ?3.
				params[index] = iterator.next().id;
				index++;
			}
			// the placeholders of the type ids start at ?3
			String sql = JdbcQueryBuilder.inClause("UPDATE stored_file SET document_uuid = ?1 WHERE document_id = ?2 AND type IN (",
					types.size(), 3);
			synchroDao.database.update("stored_file", sql, params);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void markDirty(Document2 document) {
		documentStore.flagDirty((T) document);
	}

	@Override
	public final Collection<SynchroInfo> getUploadQueue() {
		return documentStore.getByAction(SynchroAction.UPLOAD);
	}

	@Override
	public final Collection<SynchroInfo> getDownloadQueue() {
		return documentStore.getByAction(SynchroAction.DOWNLOAD);
	}

	@Override
	public final void onSynchroAction(SynchroInfo info) {
		// The reply is persisted first, whatever its action.
		synchroService.save(info);

		SynchroAction action = info.action;
		// Only a NOP reply can move a document from PENDING_SYNC to SYNC, and only when the store
		// no longer holds pending work for that document.
		if (action == SynchroAction.NOP) {
			// documentUuid is resolved through findDocument, which looks up by uuid, while
			// hasActionsFor below is given the local id.
			int entryId = info.documentUuid;
			T livre = findDocument(entryId);
			if (livre != null && livre.getSynchroState() == SynchroState.PENDING_SYNC && !documentStore.hasActionsFor(livre.getId())) {
				livre.setSynchroState(SynchroState.SYNC);
				saveDocument(livre);
			}
		}
	}

	@Override
	public final SynchroInfo getSynchroInfoById(int localId) {
		return synchroService.findById(localId);
	}

	@Override
	public final SynchroInfo getSynchroInfoByType(CloudFileType type, int i, String s) {
		return synchroService.find(type, i, s);
	}

	@Override
	public final boolean isDocumentPending(Integer entryId) {
		// A null id counts as not pending rather than reaching the store.
		return entryId != null && documentStore.hasActionsFor(entryId);
	}

	@Override
	public final List<T> getDocumentsModifiedSince(Date date) {
		return documentStore.findUpdatedSince(date);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void updateCache(Document2 document) {
		documentStore.save((T) document);
	}

	private void removeLocal(T t) {
		// The record is purged from the store before the listener and the metadata unlinking run,
		// and push is always passed as true.
		documentStore.purge(t);
		onDocumentRemoved(t, true);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final boolean delete(Document2 doc, DeleteMode deletemode) {
		return deleteInternal((T) doc, deletemode, true);
	}

	private boolean deleteInternal(T doc, DeleteMode deletemode, boolean pushOnSynchronization) {
		boolean deleteDoc = documentStore.delete(doc, deletemode);

		// Hooks run only when the store reports that it deleted the document; onDocumentRemoved
		// runs before the subclass's onDelete.
		if (deleteDoc) {
			onDocumentRemoved(doc, pushOnSynchronization);
			onDelete(doc, deletemode, pushOnSynchronization);
		}
		return deleteDoc;
	}

	public void onDocumentRemoved(T document, boolean pushOnSynchronization) {
		// The delete listener fires even for a document without a local id, but metadata is
		// unlinked only when an id exists.
		if (deleteListener != null) {
			deleteListener.onDocumentDeleted(document);
		}
		final Integer id = document.getId();
		if (id != null) {
			metadataDao.unlinkDocument(document);
		}
	}

	@Override
	public final void deleteAll(Collection coll, DeleteMode deletemode) {
		deleteDocuments(coll, deletemode, true, null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void deleteDocuments(Collection coll, DeleteMode deletemode, boolean pushOnSynchronization, DocumentService.DeleteCallback callback) {
		for (Object o : coll) {
			Document2 document2 = (Document2) o;
			// Copied into a mutable list before it is passed to findByDocument.
			List<CloudFileType> types = new ArrayList<>(CloudFileType.getAllByDocumentType(document2.getDocumentType()));
			List<SynchroInfo> synchroInfos = synchroService.findByDocument(document2.getId(), types);
			// When not pushing to synchronization, local files of these two types stay on disk;
			// files of any other type are always deleted.
			List<CloudFileType> typesToKeep = Arrays.asList(CloudFileType.BOOK, CloudFileType.LOCAL_STORAGE);
			for (SynchroInfo synchroInfo : synchroInfos) {
				File storeFile = synchroService.getLocalFile(synchroInfo);
				if (pushOnSynchronization || !typesToKeep.contains(synchroInfo.fileType)) {
					// deleteQuietly does not throw on a missing file, so a synchro record whose
					// file is already gone is still removed.
					org.apache.commons.io.FileUtils.deleteQuietly(storeFile);
				}
				// The synchro record is deleted whether or not its file was kept.
				synchroService.delete(synchroInfo);
			}

			// Its boolean result is ignored, so the callback below is told about each document
			// even when the store did not delete it.
			deleteInternal((T) document2, deletemode, pushOnSynchronization);
			
			if (callback != null) {
				callback.onDeleted(document2);
				// Cancelling stops the loop only after the current document, and documents already
				// handled stay deleted.
				if (callback.isCancelled()) {
					break;
				}
			}
		}
	}

	@Override
	public final T getDocument(Integer key) {
		return documentStore.findById(key);
	}

	@Override
	public final T findDocument(Integer key) {
		return documentStore.findByUuid(key);
	}

	@Override
	public final SynchroEntry getSynchroStateFor(SynchroItem item, SynchroType synchroType) {
		return documentStore.findSynchroState(item, synchroType);
	}

	@Override
	public final SynchroEntry getMetadataSynchroInfo(Metadata2 metadata2) {
		return metadataDao.getSynchroInfo(metadata2);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final ActionMap<SynchroAction, SynchroEntry> getSynchroInfoForType(int i, SynchroType synchroType) {
		// Metadata types go to the metadata synchro DAO using that DAO's own synchro type, and
		// document types go to the store; the link types throw.
		switch (synchroType) {
			case METADATA_BOOK:
			case METADATA_ANNOTATION: {
				return metadataDao.synchroDao.getActions(metadataDao.synchroType, i);
			}
			case BOOK:
			case ANNOTATION: {
				return documentStore.getSyncActions(i);
			}
			case METADATA_BOOK_LINK:
			case METADATA_ANNOTATION_LINK: {
				throw new UnsupportedOperationException("Must implement!");
			}
			case DISCUSSION: {
				return discussionService.getDiscussionSynchroEntries(i);
			}
			case COMMENT: {
				return discussionService.getCommentSynchroEntries(i);
			}
			default:
				return ActionMap.empty();
		}
	}

	@Override
	public final ActionMap<SynchroAction, SynchroEntry> getReplaceSynchroInfo(int entryId) {
		// Only entries whose action is REPLACE are fetched, using the metadata DAO's own synchro
		// type, then grouped by action.
		return SynchroMetadataDao.toActionMap(metadataDao.synchroDao.findByActions(metadataDao.synchroType, entryId, Collections.singleton(SynchroAction.REPLACE)));
	}

	@SuppressWarnings("unchecked")
	@Override
	public final ActionMap<SynchroAction, SynchroEntry> getDeletedSynchroInfo(int i, SynchroType synchroType) {
		switch (synchroType) {
			case METADATA_BOOK:
			case METADATA_ANNOTATION: {
				return metadataDao.synchroDao.getDeletedSynchroEntries(metadataDao.synchroType, i);
			}
			case STORED_FILE: {
				// Stored files are read from the synchro service's entry DAO, not from the store
				// or the metadata DAO.
				return synchroService.entryDao.getDeletedSynchroEntries(SynchroType.STORED_FILE, i);
			}
			case BOOK:
			case ANNOTATION: {
				return documentStore.getDeletedSynchroEntries(i);
			}
			case METADATA_BOOK_LINK:
			case METADATA_ANNOTATION_LINK: {
				throw new UnsupportedOperationException("Not implemented because deleted links are not found via this method");
			}
			case COMMENT: {
				return discussionService.getDeletedCommentSynchroEntries(i);
			}
			case DISCUSSION: {
				return discussionService.getDeletedDiscussionSynchroEntries(i);
			}
			default:
				return ActionMap.empty();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void moveMetadata(Document2 document2, SynchroAction action) {
		// Sets the action on the document's metadata, while rollbackMetadataChange below uses
		// setActionIfUnset instead.
		metadataDao.setActionOf((T) document2, action);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void rollbackMetadataChange(Document2 document2, SynchroAction action) {
		metadataDao.setActionIfUnset((T) document2, action);
	}

	@Override
	public final void markPendingSync(Collection documents) {
		setSynchroStateAll(documents, SynchroState.PENDING_SYNC);
	}

	@Override
	public final void setSynchroStateAll(final Collection docs, final SynchroState toSet) {
		// The whole batch runs as one store DB operation rather than one per document.
		documentStore.execute(new DbOperation() {
			@SuppressWarnings("unchecked")
			@Override
			public void execute() {
				for (Object doc : docs) {
					setSynchroState((T) doc, toSet);
				}
			}
		});
	}

	public void setSynchroState(T document, SynchroState synchroState) {
		SynchroState current = document.getSynchroState();
		// Only the REMOTE to PENDING_SYNC transition detaches the document and saves it in full;
		// every other transition goes through the store's setState.
		if (current == SynchroState.REMOTE && synchroState == SynchroState.PENDING_SYNC) {
			documentStore.detach(document);
			document.setSynchroState(synchroState);
			documentStore.save(document);
		} else {
			documentStore.setState(document, synchroState);
		}

		// Every attached metadata entry is passed to ensureSynced, whatever the transition.
		for (Metadata2 metadata2 : document.getAllMetadata()) {
			metadataDao.ensureSynced(metadata2);
		}
	}

	@Override
	public final void resetRemoteDocuments() {
		// Runs in a metadata DAO operation; REMOTE documents get their last-edit date cleared and
		// move to SYNC through setSynchroState, so they take its setState branch.
		metadataDao.execute(new DbOperation() {
			@Override
			public void execute() {
				List<T> documents = getAllDocuments();
				for (T document : documents) {
					if (document.getSynchroState() == SynchroState.REMOTE) {
						document.setLastEdit((Date) null);
						setSynchroState(document, SynchroState.SYNC);
					}
				}
			}
		});
	}

	@Override
	public final void deleteDocumentRecord(Integer remoteId) {
		metadataDao.deleteById(remoteId);
	}

	@Override
	public final void addSynchroInfo(final SynchroEntry document) {
		if (document != null) {
			documentStore.setSynchroEntry(document);
		}
	}

	public final void refreshMetadata() {
		SynchroState filterState = SynchroState.REMOTE;
		// The REMOTE documents are collected before clearAll, and that list is what unlinkAll then
		// receives; orphaned metadata is purged last.
		List<T> documents = getAllDocuments();
		List<T> copy = new ArrayList<>();
		for (T document : documents) {
			if (document.getSynchroState() == filterState) {
				copy.add(document);
			}
		}
		discussionService.reset();
		documentStore.clearAll();
		metadataDao.unlinkAll(copy);
		metadataDao.purgeOrphans();
	}

	@Override
	public final void applySynchroActionAll(final Collection docs, final SynchroAction action, final boolean pushOnSynchronization) {
		documentStore.execute(new DbOperation() {
			@SuppressWarnings("unchecked")
			@Override
			public void execute() {
				for (Object doc : docs) {
					Document2 document = (Document2) doc;
					// Hooks run only for documents that deleteWithAction reports as deleted, and
					// each is unlinked before the subclass's onAction.
					if (documentStore.deleteWithAction((T) document, action)) {
						onDocumentRemoved((T) document, pushOnSynchronization);
						onAction((T) document, action, pushOnSynchronization);
					}
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void applyActionToAll(Collection docs, SynchroAction action) {
		// expungeSync false: synced documents are deleted through deleteWithAction, unlike
		// applyAction, which deletes one document with its dependencies.
		deleteFromCloud(docs, action, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void applyAction(Document2 doc, SynchroAction action) {
		Collection<T> collectionDoc = Collections.singleton((T) doc);
		deleteFromCloud(collectionDoc, action, true);
	}

	private void deleteFromCloud(final Collection<T> coll, final SynchroAction action, final boolean expungeSync) {
		documentStore.execute(new DbOperation() {
			@SuppressWarnings("unchecked")
			@Override
			public void execute() {
				for (Document2 doc : coll) {
					Logger.info("deleteFromCloud: " + doc);
					Logger.info("deleteFromCloud action: " + action + ", expungeSync: " + expungeSync);
					// LOCAL documents are left alone; synced ones are marked for cloud deletion
					// and then deleted in the store without the removal hooks; REMOTE ones go
					// through deleteInternal with the delete mode derived from the action.
					switch (doc.getSynchroState()) {
						case LOCAL:
							break;
						case PENDING_SYNC:
						case SYNC: {
							removeFromCloud((T) doc, action);
							if (expungeSync) {
								documentStore.delete((T) doc, DeleteMode.WITH_DEPS);
							} else {
								documentStore.deleteWithAction((T) doc, action);
							}
							break;
						}
						case REMOTE_PENDING_SYNC:
						case REMOTE: {
							deleteInternal((T) doc, SynchroAction.getDeleteMode(action), true);
							break;
						}
					}
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void purgeDocument(Document2 document2) {
		DeleteMode deletemode;
		switch (document2.getSynchroState()) {
			case LOCAL:
				break;
			case REMOTE: {
				deletemode = DeleteMode.WITH_DEPS;
				// A REMOTE document is only purged locally, through removeLocal.
				removeLocal((T) document2);
				break;
			}
			case SYNC:
			case PENDING_SYNC: {
				// Deleted with dependencies, then marked for deletion everywhere, then saved
				// through saveDocument so the flags persist and its metadata is refreshed.
				documentStore.delete((T) document2, DeleteMode.WITH_DEPS);
				removeFromCloud((T) document2, SynchroAction.DELETE_EVERYWHERE_WITH_DEPS);
				saveDocument((T) document2);
				break;
			}
		}
	}

	@Override
	public final void archiveAll(final Collection docs) {
		documentStore.execute(new DbOperation() {
			@SuppressWarnings("unchecked")
			@Override
			public void execute() {
				for (Object doc : docs) {
					Document2 document = (Document2) doc;
					// REMOTE and REMOTE_PENDING_SYNC are skipped, and PENDING_SYNC is only logged.
					switch (document.getSynchroState()) {
						case REMOTE:
						case REMOTE_PENDING_SYNC: {
							//Document is already remote, do notihing :)							
							break;
						}
						case SYNC: {
							// The state is set directly, without setSynchroState;
							// updateStoredFiles then saves the document, so ensureSynced is not
							// run for its metadata here.
							document.setSynchroState(SynchroState.REMOTE);
							updateStoredFiles((T) document);
							onMetadataChanged((T) document);
							onArchived((T) document);
							break;
						}
						case LOCAL: {
							// A LOCAL document goes through setSynchroState, which also calls
							// ensureSynced on each of its metadata entries.
							setSynchroState((T) document, SynchroState.REMOTE);
							onArchived((T) document);
							break;
						}
						case PENDING_SYNC: {
							Logger.info("Cannot archive a document that is not fully synchronized");
							break;
						}
					}

				}
			}
		});
	}

	/**
	 * Called by deleteInternal after the store deletion and the removal bookkeeping have run.
	 */
	public abstract void onDelete(T t, DeleteMode deleteMode, boolean expungeSync);

	/**
	 * Called by applySynchroActionAll for each document that deleteWithAction reported as deleted.
	 */
	public abstract void onAction(T document, SynchroAction action, boolean expungeSync);

	public void removeFromCloud(T doc, SynchroAction action) {
		// The action is recorded on the document's metadata before the store flags the document as
		// deleted.
		metadataDao.setActionOf(doc, action);
		documentStore.flagDeleted(doc);
	}

	@Override
	public final List<T> getAllDocuments() {
		return documentStore.findAll();
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void touchDocument(Document2 document) {
		// The last-edit date is set on the object before the store updates its access dates.
		document.setLastEdit(new Date());
		documentStore.updateAccessDates((T) document);
	}

	@Override
	public final Metadata2 saveMetadata(Metadata2 metadata2) {
		// saveMetadata and updateMetadata both delegate to the same DAO call.
		return metadataDao.execute(metadata2);
	}

	@Override
	public final Metadata2 updateMetadata(Metadata2 metadata2) {
		return metadataDao.execute(metadata2);
	}

	@Override
	public final void mergeMetadata(Metadata2 metadata2ToRemove, Metadata2 metadata2ToKeep) {
		// The documents in memory are moved to the kept entry before the DAO merges the records.
		moveDocumentsMetadata(metadata2ToRemove, metadata2ToKeep);
		metadataDao.mergeMetadata(metadata2ToRemove, metadata2ToKeep);
	}

	@Override
	public final List<Metadata2> getMetadataByType(TypeMetadata type) {
		return metadataDao.getByType(type);
	}

	@Override
	public final void refreshDocument(Document2 document) {
		refreshAll(Collections.singleton(document));
	}

	@Override
	public final void refreshAll(final Collection documents) {
		// Every document's onCreated runs inside a single metadata DAO operation.
		metadataDao.execute(new DbOperation() {
			@SuppressWarnings("unchecked")
			@Override
			public void execute() {
				for (Object document : documents) {
					onCreated((T) document);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void addMetadataTo(Metadata2 metadata2, Document2 book) {
		MetadataCache cache = metadataDao.cache;
		Integer documentId = book.getId();
		// The cached link set is checked first, so adding a metadata entry already linked to the
		// document writes nothing; otherwise the link is persisted before the document object is
		// updated.
		if (!cache.documentIdsByMetadata.contains(metadata2, documentId)) {
			metadataDao.linkMetadata((T) book, metadata2);
			book.addMetadata(metadata2);
		}
	}

	/**
	 * Provide additional logic for subclasses
	 */
	public boolean needsSynchroFor(TypeMetadata typeMetadata, T book) {
		// Returning true makes onCreated save the document after it sets a non-unique metadata
		// type.
		return false;
	}

	/**
	 * Provide additional logic for subclasses
	 */
	public void onArchived(T document) {

	}

	/**
	 * Provide additional logic for subclasses
	 */
	public void onMetadataChanged(T book) {

	}

	@Override
	public final void checkSynchroState(DocumentMetadataLink metadataLink) {
		// The action is reset to NOP first, so it stays NOP even when the lookup below fails.
		metadataLink.action = SynchroAction.NOP;
		Metadata2 metadata2 = metadataDao.findByUuid(metadataLink.remoteMetadataId);
		T book = findDocument(metadataLink.remoteDocumentId);
		// A link whose remote metadata or remote document is not found locally is logged and not
		// added.
		if (metadata2 == null || book == null) {
			Logger.error("metadata[" + metadata2 + "] or document[" + book + "] null");
			return;
		}
		// Remote ids are translated to local ids before the link is stored.
		metadataLink.metadataId = metadata2.id;
		metadataLink.documentId = book.getId();

		Collection<Integer> metadatas = metadataDao.getLinkedDocumentIds(metadata2);
		if (!metadatas.contains(book.getId())) {
			// The entry is added to the document object only when the DAO does not already list
			// the document, which avoids adding it twice.
			book.addMetadata(metadata2);
		}
		metadataDao.addLink(metadataLink);
	}

	@Override
	public final void rollbackMetadataChange(int localId) {
		DocumentMetadataLink dml = metadataDao.findLinkByUuid(localId);
		if (dml != null) {
			// Re-associates the document with its metadata through the DAO, then clears the link's
			// pending action.
			moveMetadata(dml.documentId, dml.metadataId);
		}
	}

	@Override
	public final void moveMetadata(int documentId, int metadataId) {
		T document = documentStore.findById(documentId);
		Metadata2 metadata = findMetadataById(metadataId);
		if (document != null && metadata != null) {
			metadataDao.associateMetadata(document, metadata);
			metadataDao.clearLinkAction(document, metadata);
		}
	}

	@Override
	public final void updateMetadataChange(DocumentMetadataLink dml) {
		metadataDao.addLink(dml);
	}

	@Override
	public final ActionMap<SynchroAction, DocumentMetadataLink> getPendingChanges() {
		return metadataDao.getUpdateLinks();
	}

	@Override
	public final ActionMap<SynchroAction, DocumentMetadataLink> getFailedChanges() {
		// Backed by the DAO's delete links.
		return metadataDao.getDeleteLinks();
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void removeMetadataFrom(Metadata2 metadata2, Document2 document) {
		final Collection<Integer> ids = getDocumentIds(metadata2);
		// Only a metadata entry linked to this document is unlinked; the link is removed in the
		// DAO before the document object is changed.
		if (ids.contains(document.getId())) {
			metadataDao.unlinkMetadata((T) document, metadata2);
			document.removeMetadata(metadata2);
		}
	}

	@Override
	public final Metadata2 renameMetadata(Metadata2 metadata2, String name2) {
		if (metadata2 == null) {
			Logger.error("Null metadata !", new IllegalArgumentException());
			return null;
		}

		// A change of letter case only renames the entry in place; e.g. renaming "Sci-fi" to
		// "sci-fi" saves the new spelling, while the exact same name returns without writing.
		if (metadata2.getName().equalsIgnoreCase(name2)) {
			if (metadata2.getName().equals(name2)) {
				// same! ignore
				return metadata2;
			}
			metadata2.setName(name2);
			metadataDao.execute(metadata2);
			return metadata2;
		}
		Metadata2 metadata3 = metadataDao.findByName(metadata2.type, name2);
		// When another entry of the same type already has the new name, documents move to it and
		// it is returned instead of the renamed one.
		if (metadata3 != null) {
			moveDocumentsMetadata(metadata2, metadata3);
			metadataDao.replaceMetadata(metadata2, metadata3);
			return metadata3;
		}

		metadata2.setName(name2);
		metadataDao.execute(metadata2);
		return metadata2;
	}

	private void moveDocumentsMetadata(Metadata2 otherMetadata, Metadata2 newMetadata) {
		// Only document objects in memory change here; the caller's DAO call handles persistence,
		// and ids with no loaded document are skipped.
		final Collection<Integer> ids = metadataDao.getLinkedDocumentIds(otherMetadata);
		TypeMetadata metadataType = otherMetadata.type;
		String newMetadataName = newMetadata.name;

		List<T> documents = new ArrayList<>(ids.size());
		for (Integer id : ids) {
			T doc = getDocument(id);
			if (doc != null) {
				documents.add(doc);
			}
		}

		for (T document : documents) {
			document.removeMetadata(otherMetadata);
			// The name check stops a document that already carries an entry of that type and name
			// from getting a second one.
			if (!document.hasMetadata(metadataType, newMetadataName)) {
				document.addMetadata(newMetadata);
			}
		}
	}

	@Override
	public final void deleteMetadata(Metadata2 metadata2) {
		if (metadata2 == null) {
			Logger.error("Null metadata !", new IllegalArgumentException());
			return;
		}

		detachMetadata(metadata2);
		// A failed delete is only logged, after the entry has already been detached from the
		// documents in memory.
		if (!metadataDao.delete(metadata2)) {
			Logger.error("deleteMetadata failed: " + metadata2);
		}
	}

	@Override
	public final void removeMetadata(Metadata2 metadata2) {
		if (metadata2 == null) {
			Logger.error("Null metadata !", new IllegalArgumentException());
			return;
		}

		detachMetadata(metadata2);
		// Uses the DAO's deleteLocal instead of delete, and reports no failure.
		metadataDao.deleteLocal(metadata2);
	}

	// Detach metadata from books
	private void detachMetadata(Metadata2 metadata2) {
		// Changes only the document objects held by the store; links are left to the DAO calls
		// that follow.
		Collection<Integer> ids = getDocumentIds(metadata2);
		for (Integer id : ids) {
			T document = documentStore.findById(id);
			if (document != null) {
				document.removeMetadata(metadata2);
			}
		}
	}

	@Override
	public final Metadata2 getMetadataCollection(TypeMetadata type, String title) {
		return metadataDao.findByName(type, title);
	}

	@Override
	public final int countDocuments(Metadata2 metadata) {
		// Counted from the metadata cache's links, without loading any documents.
		return metadataDao.cache.countLinks(metadata);
	}

	@Override
	public final int countMatching(Metadata2 attribute, MetadataFilter typeFilter, Object value) {
		List<Integer> idsByAttribute = metadataDao.getLinkedDocumentIds(attribute);
		// E.g. three linked ids, one with no loaded document and one that matches the filter, give
		// 1; no links return 0 at once.
		if (idsByAttribute.isEmpty()) {
			return 0;
		}
		int i = 0;
		for (Integer id : idsByAttribute) {
			T book = getDocument(id);
			if (book != null && typeFilter.matches(book, value)) {
				i++;
			}
		}
		return i;
	}

	@Override
	public final List findMatching(Metadata2 attribute, MetadataFilter typeFilter, Object value) {
		Collection<Integer> idsByAttribute = metadataDao.getLinkedDocumentIds(attribute);
		List<Object> documentList = new ArrayList<>();

		for (Integer id : idsByAttribute) {
			T book = getDocument(id);
			if (book != null && typeFilter.matches(book, value)) {
				// The list holds the ids of the matching documents, not the documents.
				documentList.add(id);
			}
		}
		return documentList;
	}

	@Override
	public final List<Integer> getDocumentIds(Metadata2 metadata2) {
		return metadataDao.getLinkedDocumentIds(metadata2);
	}

	@Override
	public final Metadata2 findMetadataByRemoteId(int remoteId) {
		return metadataDao.findByUuid(remoteId);
	}

	@Override
	public final Metadata2 findMetadataById(int id) {
		return metadataDao.cache.getById(Integer.valueOf(id));
	}

	@Override
	public final int count() {
		// Loads the full document list just to count it.
		return getAllDocuments().size();
	}

	@Override
	public final void ensureLocal() {
		for (T document : getAllDocuments()) {
			SynchroState state = document.getSynchroState();
			// For non-local documents, metadata entries that are still local are linked again
			// through the DAO.
			if (state.notLocal()) {
				for (Metadata2 metadata2 : document.getAllMetadata()) {
					if (metadata2.syncState.local()) {
						metadataDao.linkMetadata(document, metadata2);
					}
				}
			}
		}
	}

	/**
	 * Hook called after the folder metadata of a document has been loaded.
	 */
	public void onFolderChanged(T book) {
	}

	@Override
	public abstract boolean isSyncedRemotely(Document2 document);

	@Override
	public final Metadata2 rename(Metadata2 metadata, String name) {
		return renameMetadata(metadata, name);
	}

	@Override
	public final void delete(Metadata2 metadata) {
		deleteMetadata(metadata);
	}

	@SuppressWarnings("unchecked")
	@Override
	public SynchroState checkSynchroState(Document2 document) {
		// T erases to Document2, so any Document2 can be passed here.
		return computeSynchroState((T) document);
	}

	/**
	 * Computes the synchro state of a document, saving the document when its state changed.
	 *
	 * @param document
	 * Document to check
	 * @return the pending variant of the state when the document or its metadata still need to be
	 * synchronized, {@link SynchroState#LOCAL} for local documents, else the computed state
	 */
	protected final SynchroState computeSynchroState(T document) {
		SynchroState sync = document.getSynchroState();

		// Only states that are neither local nor pending are checked against the remote side: a
		// remote copy gives SYNC, and none gives REMOTE.
		final boolean checkRemote = sync.notLocal() && sync.notPendingState();
		if (checkRemote) {
			// Check if remote
			final boolean isRemote = isSyncedRemotely(document);
			sync = isRemote ? SynchroState.SYNC : SynchroState.REMOTE;
		}
		final boolean changed = sync != document.getSynchroState();
		final boolean deletedDocument = document.getSynchroState().pendingState() && sync == SynchroState.SYNC;
		// The new state is saved unless the stored state is pending and the computed one is SYNC.
		if (changed && !deletedDocument) {
			document.setSynchroState(sync);
			documentStore.save(document);
		}

		switch (sync) {
			case SYNC:
			case REMOTE:

				boolean docSynced = !documentStore.isDirty(document);
				// E.g. a SYNC document with no remote copy becomes REMOTE and is saved; if the
				// store marks it dirty or its metadata has pending actions, REMOTE's pending
				// variant is returned.
				if (!docSynced) {
					return sync.getPendingSynchroState();
				}

				boolean metadataNotSynced = metadataDao.hasPendingActions(document);
				if (metadataNotSynced) {
					// Check if one of the metadata is pending sync
					return sync.getPendingSynchroState();
				}
			// A clean SYNC or REMOTE document falls through to this case and returns its computed
			// state; every state other than SYNC, REMOTE and PENDING_SYNC yields LOCAL.
			case PENDING_SYNC:
				return sync;
			default:
				return SynchroState.LOCAL;
		}
	}

	@Override
	public final DocumentIterator<T> documentIterator() {
		// Both iterators receive this service and read through it.
		return new DocumentListIterator<>(this);
	}

	@Override
	public final DocumentIterator<Metadata2> metadataIterator() {
		return new MetadataListIterator<>(this);
	}

	@Override
	public final List<T> getDocumentsWithoutMetadata(TypeMetadata type) {
		List<T> documents = new ArrayList<>();
		for (T t : getAllDocuments()) {
			// Scans every document and keeps those with no metadata of the given type.
			if (t.getMetadata(type).isEmpty()) {
				documents.add(t);
			}
		}
		return documents;
	}

	@Override
	public final Collection<Metadata2> getMetadataCollection(TypeMetadata type) {
		// Same DAO query as getMetadataByType.
		return metadataDao.getByType(type);
	}
}
