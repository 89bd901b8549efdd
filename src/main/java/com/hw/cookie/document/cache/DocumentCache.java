/*
 * Holds documents in memory by id in concurrent collections, so several threads can share it; put
 * and remove ignore null entries and entries without an id.
 */
package com.hw.cookie.document.cache;

import com.hw.cookie.document.model.Document2;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DocumentCache<T extends Document2> {
   Map<Integer, T> entries = new ConcurrentHashMap<Integer, T>();
   Set<Integer> knownIds = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());

   public void put(T entry) {
      if ((entry == null) || (entry.getId() == null)) {
         return;
      }
      this.entries.put(entry.getId(), entry);
   }

   public void remove(T entry) {
      if ((entry == null) || (entry.getId() == null)) {
         return;
      }
      this.entries.remove(entry.getId());
   }

   /**
    * True when the id is cached or listed in knownIds, which remove does not touch; a null id
    * gives false.
    */
   public boolean contains(Integer remoteId) {
      if (remoteId == null) {
         return false;
      }
      if (this.entries.containsKey(remoteId)) {
         return true;
      }
      if (this.knownIds.contains(remoteId)) {
         return true;
      }
      return false;
   }

   public T get(Integer id) {
      if (id == null) {
         return null;
      }
      return this.entries.get(id);
   }
}
