/*
 * Declares the store for one kind of document: lookups by id, uuid or update date, saving, several
 * forms of deletion and purging, and the synchro bookkeeping that queues update and delete actions
 * per document and lets callers read them back by action or by id. Listeners for creation, loading
 * and updates can be attached to it. Through SqlRunner it also accepts database operations to run.
 * Its type parameter ties every document argument and result to one Document2 subtype.
 */
package com.hw.cookie.document.cache;

import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.service.DocumentFilter;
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

public interface DocumentStore<T extends Document2> extends SqlRunner {
   
   T findById(Integer id);
   
   SynchroEntry findSynchroState(SynchroItem item, SynchroType type);
   
   Collection<SynchroInfo> getByAction(SynchroAction action);
   
   List<Integer> getAllIds();
   
   void addCreateListener(DocumentLoader.CreateCallback<T> callback);
   
   void setLoadListener(DocumentLoader.LoadCallback<T> callback);
   
   void addUpdateListener(DocumentFilter<T> filter);
   
   List<T> findUpdatedSince(Date date);
   
   void setState(T document, SynchroState state);
   
   void setSynchroEntry(SynchroEntry entry);

   /**
    * The pending deletions of this document type, at most limit of them.
    */
   ActionMap<SynchroAction, SynchroEntry> getDeletedSynchroEntries(int limit);
   
   boolean save(T document);
   
   boolean delete(T document, DeleteMode deleteMode);
   
   boolean deleteWithAction(T document, SynchroAction action);
   
   ActionMap<SynchroAction, SynchroEntry> getSyncActionsForId(int id);
   
   T findByUuid(Integer uuid);
   
   List<T> findAll();
   
   void performAction(T document, SynchroAction action);
   
   boolean hasActionsFor(int id);
   
   ActionMap<SynchroAction, SynchroEntry> getSyncActions(int id);

   boolean delete(T document);
   
   void clearAll();
   
   boolean purge(T document);
   
   boolean exists(Integer id);
   
   int countWithUuid();
   
   void detach(T document);
   
   void deleteById(Integer id);
   
   SynchroEntry getSynchroRecord(T document);
   
   /**
    * The flag methods queue a synchro action for a document: an update (dirty) or a deletion.
    */
   void flagDirty(T document);
   
   void flagDeleted(T document);
   
   void deleteStoredFiles(T document);
   
   void updateAccessDates(T document);
   
   boolean isDirty(T document);
   
   void deleteIfRowMissing(T document);
}
