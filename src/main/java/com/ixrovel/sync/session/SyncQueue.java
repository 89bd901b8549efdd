/*
 * Keeps a per-type list of document ids waiting to go to the cloud. Every method synchronizes on
 * the queue, so adds and takes from different threads do not interleave.
 */
package com.ixrovel.sync.session;

import com.hw.cookie.synchro.model.SynchroType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Local documents waiting to be sent to the cloud, by synchro type, in the order they were added.
 */
public final class SyncQueue {
    private final Map<SynchroType, List<Integer>> pending = new EnumMap<>(SynchroType.class);

    /** Queues a document (once). */
    public synchronized void add(SynchroType type, Integer documentId) {
        List<Integer> ids = pending.get(type);
        if (ids == null) {
            ids = new ArrayList<>();
            pending.put(type, ids);
        }
        // Duplicates are dropped with a linear contains check, so adding the same id twice keeps
        // it at its first position.
        if (!ids.contains(documentId)) {
            ids.add(documentId);
        }
    }

    /** Takes the queued documents of a type. */
    public synchronized List<Integer> take(SynchroType type) {
        // Taking removes the whole list, so ids added afterwards start a new list. A type with
        // nothing queued returns a fresh empty list.
        List<Integer> ids = pending.remove(type);
        return ids == null ? new ArrayList<Integer>() : ids;
    }

    public synchronized boolean isEmpty() {
        // A list is created only when an id is added to it, so an empty map means no ids are
        // queued.
        return pending.isEmpty();
    }

    public synchronized void clear() {
        pending.clear();
    }
}
