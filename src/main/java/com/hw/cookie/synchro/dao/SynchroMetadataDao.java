/*
 * Keeps one synchro row for each local item and synchro type, holding the item's cloud uuid, its
 * owner and the action still to send. Items come in as Object and are read through idOf, uuidOf
 * and ownerOf, which accept a Document2, Metadata2, Comment or Discussion. setAction updates the
 * item's row, or inserts one when no row matched. markDeleted chooses between dropping the row and
 * queueing a delete. The getters return pending rows grouped by action through toActionMap.
 */
package com.hw.cookie.synchro.dao;

import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.model.Comment;
import com.hw.cookie.document.model.Discussion;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.jdbc.DatabaseHelper;
import com.hw.cookie.jdbc.JdbcQueryBuilder;
import com.hw.cookie.jdbc.ResultMapper;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroEntry;
import com.hw.cookie.synchro.model.SynchroType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * DAO of the synchro table: for each local item (a document, a metadata, a comment, a
 * discussion) of a synchro type, one row with its cloud uuid and the action still to send.
 */
public final class SynchroMetadataDao {

    /**
     * The trailing space lets each query append its WHERE clause.
     */
    private static final String SELECT = "SELECT id, uuid, owner_uuid, local_id, target_local_id, type, revision, action FROM synchro ";

    private static final ResultMapper<SynchroEntry> ROW_MAPPER = cursor -> {
        SynchroEntry entry = new SynchroEntry();
        entry.id = cursor.getInt("id");
        entry.uuid = cursor.getInt("uuid");
        // isNull is checked first so that a NULL owner or target stays null instead of becoming a
        // number.
        entry.owner = cursor.isNull("owner_uuid") ? null : cursor.getInt("owner_uuid");
        entry.localId = cursor.getInt("local_id");
        entry.targetLocalId = cursor.isNull("target_local_id") ? null : cursor.getInt("target_local_id");
        entry.type = SynchroType.from(cursor.getInt("type"));
        entry.revision = cursor.getInt("revision");
        entry.action = SynchroAction.from(cursor.getInt("action"));
        return entry;
    };

    public final DatabaseHelper database;

    public SynchroMetadataDao(DatabaseHelper database) {
        this.database = database;
    }

    private static Integer idOf(Object item) {
        if (item instanceof Document2) {
            return ((Document2) item).getId();
        } else if (item instanceof Metadata2) {
            return ((Metadata2) item).id;
        } else if (item instanceof Comment) {
            return ((Comment) item).id;
        }
        // Any item that is not one of the first three types is cast to Discussion, so any other
        // type fails here with a ClassCastException.
        return ((Discussion) item).id;
    }

    private static Integer uuidOf(Object item) {
        if (item instanceof Document2) {
            return ((Document2) item).getUuid();
        } else if (item instanceof Metadata2) {
            return ((Metadata2) item).uuid;
        } else if (item instanceof Comment) {
            return ((Comment) item).uuid;
        }
        return ((Discussion) item).uuid;
    }

    private static Integer ownerOf(Object item) {
        if (item instanceof Document2) {
            return ((Document2) item).getOwner();
        } else if (item instanceof Comment) {
            return ((Comment) item).owner;
        } else if (item instanceof Discussion) {
            return ((Discussion) item).owner;
        }
        // A Metadata2 has no owner here, so its row gets a NULL owner_uuid.
        return null;
    }

    /** The row of the given local item, or null. */
    public SynchroEntry find(int localId, SynchroType type) {
        // Null when the item has no row; when there are several, the first is returned.
        return database.queryForObject(SELECT + "WHERE local_id = ?1 AND type = ?2", ROW_MAPPER, localId, type.id);
    }

    /** Adds a row for the item with the given action. */
    public void insert(Object item, SynchroType type, SynchroAction action) {
        // A new row starts at revision 0 with a NULL target_local_id.
        database.insert("synchro", "INSERT INTO synchro (uuid, owner_uuid, local_id, type, revision, action) VALUES (?1, ?2, ?3, ?4, 0, ?5)",
                uuidOf(item), ownerOf(item), idOf(item), type.id, action.id);
    }

    /** Sets the pending action of the item, adding its row when it has none. */
    public void setAction(Object item, SynchroType type, SynchroAction action) {
        // Besides the action, the update copies the item's current uuid into the row.
        int updated = database.update("synchro", "UPDATE synchro SET action = ?1, uuid = ?2 WHERE local_id = ?3 AND type = ?4",
                action.id, uuidOf(item), idOf(item), type.id);
        // Only 0 matched rows means there is no row yet; a failed update returns -1 and does not
        // lead to an insert.
        if (updated == 0) {
            insert(item, type, action);
        }
    }

    /**
     * A deleted item the cloud knows keeps its row with a delete action, so the deletion is sent;
     * one the cloud never saw just loses its row.
     */
    public void markDeleted(Object item, SynchroType type, boolean withDeps) {
        Integer uuid = uuidOf(item);
        // Example: a comment with uuid 0 just loses its row; with uuid 42 and withDeps true, its
        // row gets DELETE_EVERYWHERE_WITH_DEPS and is inserted if it was missing.
        if (uuid == null || uuid == 0) {
            remove(item, type);
        } else {
            setAction(item, type, withDeps ? SynchroAction.DELETE_EVERYWHERE_WITH_DEPS : SynchroAction.DELETE_EVERYWHERE_WITHOUT_DEPS);
        }
    }

    public void remove(Object item, SynchroType type) {
        // Matches by local id and type, unlike removeEntry, which matches the row's own id.
        database.delete("synchro", "DELETE FROM synchro WHERE local_id = ?1 AND type = ?2", idOf(item), type.id);
    }

    public void removeEntry(SynchroEntry entry) {
        database.delete("synchro", "DELETE FROM synchro WHERE id = ?1", entry.id);
    }

    /** Writes the entry back, adding it when it has no id yet. */
    public void saveEntry(SynchroEntry entry) {
        // A null id means the entry was never stored. Unlike insert, this writes the entry's own
        // revision and target_local_id.
        if (entry.id == null) {
            database.insert("synchro", "INSERT INTO synchro (uuid, owner_uuid, local_id, target_local_id, type, revision, action) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)",
                    entry.uuid, entry.owner, entry.localId, entry.targetLocalId, entry.type.id, entry.revision, entry.action.id);
        } else {
            database.update("synchro", "UPDATE synchro SET uuid = ?1, owner_uuid = ?2, local_id = ?3, target_local_id = ?4, type = ?5, revision = ?6, action = ?7 WHERE id = ?8",
                    entry.uuid, entry.owner, entry.localId, entry.targetLocalId, entry.type.id, entry.revision, entry.action.id, entry.id);
        }
    }

    /** Drops every row of the type. */
    public void clearType(SynchroType type) {
        database.delete("synchro", "DELETE FROM synchro WHERE type = ?1", type.id);
    }

    /** The rows of the type whose action is one of the given ones, at most limit of them. */
    private List<SynchroEntry> findByActions(SynchroType type, Collection<SynchroAction> actions, int limit) {
        // Slot layout: the type for ?1, the limit for ?2, then the actions from ?3 on, matching
        // the start of 3 given to inClause.
        Object[] args = new Object[actions.size() + 2];
        args[0] = type.id;
        args[1] = limit;
        int i = 2;
        for (SynchroAction action : actions) {
            args[i++] = action.id;
        }
        // With two actions the SQL ends "action IN (?3, ?4) ORDER BY id LIMIT ?2"; the rows with
        // the lowest ids come first when the limit cuts.
        String sql = JdbcQueryBuilder.inClause(SELECT + "WHERE type = ?1 AND action IN (", actions.size(), 3) + " ORDER BY id LIMIT ?2";
        return database.query(sql, ROW_MAPPER, args);
    }

    /** The rows of one local item whose action is one of the given ones. */
    public List<SynchroEntry> findByActions(SynchroType type, int localId, Set<SynchroAction> actions) {
        // Same slot layout as the private overload, with the local id at ?2 in place of the limit.
        Object[] args = new Object[actions.size() + 2];
        args[0] = type.id;
        args[1] = localId;
        int i = 2;
        for (SynchroAction action : actions) {
            args[i++] = action.id;
        }
        return database.query(JdbcQueryBuilder.inClause(SELECT + "WHERE type = ?1 AND local_id = ?2 AND action IN (", actions.size(), 3), ROW_MAPPER, args);
    }

    /** The pending updates (UPDATE, REPLACE) of the type, at most limit, by action. */
    public ActionMap<SynchroAction, SynchroEntry> getActions(SynchroType type, int limit) {
        // getUpdateActions supplies the actions; at most limit rows are returned, lowest id first.
        return toActionMap(findByActions(type, SynchroAction.getUpdateActions(), limit));
    }

    /** The pending actions of one local item, by action. */
    public ActionMap<SynchroAction, SynchroEntry> getActionsForId(SynchroType type, int localId) {
        // Every action but NOP counts as pending, and no limit applies.
        return toActionMap(database.query(SELECT + "WHERE type = ?1 AND local_id = ?2 AND action != ?3", ROW_MAPPER, type.id, localId, SynchroAction.NOP.id));
    }

    /** The pending deletions of the type, at most limit, by action. */
    public ActionMap<SynchroAction, SynchroEntry> getDeletedSynchroEntries(SynchroType type, int limit) {
        return toActionMap(findByActions(type, SynchroAction.getDeleteActions(), limit));
    }

    public static ActionMap<SynchroAction, SynchroEntry> toActionMap(Collection<SynchroEntry> entries) {
        ActionMap<SynchroAction, SynchroEntry> map = ActionMap.create(SynchroAction.class);
        // The entries are copied to a list and only read; each one is put under its own action.
        for (SynchroEntry entry : new ArrayList<>(entries)) {
            map.put(entry.action, entry);
        }
        return map;
    }
}
