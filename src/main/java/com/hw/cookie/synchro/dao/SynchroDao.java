/*
 * Maps stored_file rows to SynchroInfo and back. The row mapper reads every column by name, and
 * the find methods append their WHERE part to the shared SELECT. update chooses between INSERT and
 * UPDATE by whether the object already has an id. Deleting a row that has a cloud uuid also saves
 * a delete entry through SynchroMetadataDao. A uuid of 0 marks a file the cloud has not seen, and
 * RESET_STORED_FILE_SQL writes that 0 back into every row.
 */
package com.hw.cookie.synchro.dao;

import com.hw.cookie.jdbc.DatabaseHelper;
import com.hw.cookie.jdbc.GeneratedKey;
import com.hw.cookie.jdbc.GeneratedKeyHolder;
import com.hw.cookie.jdbc.JdbcQueryBuilder;
import com.hw.cookie.jdbc.ResultMapper;
import com.hw.cookie.jdbc.SchemaHelper;
import com.hw.cookie.synchro.model.CloudFileStatus;
import com.hw.cookie.synchro.model.CloudFileType;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroEntry;
import com.hw.cookie.synchro.model.SynchroInfo;
import com.hw.cookie.synchro.model.SynchroState;
import com.hw.cookie.synchro.model.SynchroType;

import java.util.List;

/**
 * DAO of the stored_file table: the files of the documents and their transfers. A deleted file
 * that the cloud knows is recorded in the synchro table (type STORED_FILE) so the deletion is sent.
 */
public final class SynchroDao {

    /**
     * Ends with a space so a WHERE clause can follow directly; the mapper reads columns by name,
     * so their order here does not matter.
     */
    private static final String COLUMNS = "SELECT id, uuid, document_id, document_uuid, type, action, state, revision, mimetype, checksum, file_size, status, identifier FROM stored_file ";

    /** Forgets the cloud side of every stored file (after a change of account). */
    public static final String RESET_STORED_FILE_SQL = "UPDATE stored_file SET uuid = 0, document_uuid = 0, revision = 0, state = " + SynchroState.LOCAL.id;

    /**
     * Status falls back to NONE on an unknown number, while CloudFileType.from gives null, so
     * fileType can be null for a row of an unknown type.
     */
    private static final ResultMapper<SynchroInfo> ROW_MAPPER = cursor -> {
        SynchroInfo info = new SynchroInfo();
        info.id = cursor.getInt("id");
        info.uuid = cursor.getInt("uuid");
        info.documentId = cursor.getInt("document_id");
        info.documentUuid = cursor.getInt("document_uuid");
        info.fileType = CloudFileType.from(cursor.getInt("type"));
        info.action = SynchroAction.from(cursor.getInt("action"));
        info.state = SynchroState.from(cursor.getInt("state"));
        info.revision = cursor.getInt("revision");
        info.mimetype = cursor.getString("mimetype");
        info.checksum = cursor.getString("checksum");
        info.fileSize = cursor.getLong("file_size");
        info.status = CloudFileStatus.from(cursor.getInt("status"));
        info.identifier = cursor.getString("identifier");
        return info;
    };

    public final DatabaseHelper database;

    /**
     * Used only by deleteStoredFile, to record deletions the cloud must learn of.
     */
    private final SynchroMetadataDao synchro;

    public SynchroDao(DatabaseHelper database, SynchroMetadataDao synchro) {
        this.database = database;
        this.synchro = synchro;
    }

    public static void createTable(SchemaHelper schema) {
        // IF NOT EXISTS lets this run at every start; an existing table keeps its columns as they
        // are.
        schema.execute("CREATE TABLE IF NOT EXISTS stored_file (id INTEGER NOT NULL PRIMARY KEY autoincrement, uuid int(11) default 0, document_id int(11) NOT NULL, document_uuid int(11) default 0, type int(11) NOT NULL, action int(11) NOT NULL default 0, state int(11) NOT NULL default 0, revision int(11) default 0, mimetype varchar(255) default NULL, checksum varchar(255) default NULL, file_size int(11) default 0, status int(11) default 0, identifier varchar(255) default NULL)");
    }

    public static ResultMapper<SynchroInfo> getRowMapper() {
        return ROW_MAPPER;
    }

    public SynchroInfo findById(int id) {
        // Null when no row has that id.
        return database.queryForObject(COLUMNS + "WHERE id = ?1", ROW_MAPPER, id);
    }

    /** The stored file of the given type and document uuid with the identifier (any when null). */
    public SynchroInfo find(CloudFileType type, int documentUuid, String identifier) {
        if (identifier == null) {
            // With no identifier, the first matching row is returned, whatever its identifier.
            return database.queryForObject(COLUMNS + "WHERE type = ?1 AND document_uuid = ?2", ROW_MAPPER, type.id, documentUuid);
        }
        return database.queryForObject(COLUMNS + "WHERE type = ?1 AND document_uuid = ?2 AND identifier = ?3", ROW_MAPPER,
                type.id, documentUuid, identifier);
    }

    /** The stored files waiting for that action (e.g. DOWNLOAD). */
    public List<SynchroInfo> findByAction(SynchroAction action) {
        return database.query(COLUMNS + "WHERE action = ?1", ROW_MAPPER, action.id);
    }

    public List<SynchroInfo> findByDocumentAndTypes(int documentId, List<CloudFileType> types) {
        // Slot 0 holds the document for ?1 and the types follow from ?2. For document 7 and [BOOK,
        // COVER] the args are {7, 1, 2} and the SQL ends "type IN (?2, ?3)". An empty list gives
        // "IN ()" with only the document bound.
        Object[] args = new Object[types.size() + 1];
        args[0] = documentId;
        for (int i = 0; i < types.size(); i++) {
            args[i + 1] = types.get(i).id;
        }
        return database.query(JdbcQueryBuilder.inClause(COLUMNS + "WHERE document_id = ?1 AND type IN (", types.size(), 2), ROW_MAPPER, args);
    }

    /** Inserts the row when it has no id yet, else updates it. */
    public void update(SynchroInfo info) {
        // The order matches placeholders ?1 to ?12 of both statements. fileType, action, state and
        // status must be set, because their ids are read here.
        Object[] values = {info.uuid, info.documentId, info.documentUuid, info.fileType.id, info.action.id, info.state.id, info.revision,
                info.mimetype, info.checksum, info.fileSize, info.status.id, info.identifier};
        if (info.id == null) {
            GeneratedKey key = new GeneratedKeyHolder();
            database.insert("stored_file", "INSERT INTO stored_file (uuid, document_id, document_uuid, type, action, state, revision, mimetype, checksum, file_size, status, identifier) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12)", key, values);
            // Without a generated key the id stays null, so the next call to update tries an
            // insert again.
            if (key.getKey() != null) {
                info.id = key.getKey().intValue();
            }
        } else {
            Object[] args = new Object[values.length + 1];
            System.arraycopy(values, 0, args, 0, values.length);
            // The row id goes last as ?13: the twelve values first, then the WHERE argument.
            args[values.length] = info.id;
            database.update("stored_file", "UPDATE stored_file SET uuid = ?1, document_id = ?2, document_uuid = ?3, type = ?4, action = ?5, state = ?6, revision = ?7, mimetype = ?8, checksum = ?9, file_size = ?10, status = ?11, identifier = ?12 WHERE id = ?13", args);
        }
    }

    /** Deletes the row; a file the cloud knows gets a delete entry in the synchro table. */
    public void deleteStoredFile(SynchroInfo info) {
        // The delete and the entry save are separate statements; run this inside runInTransaction
        // when both must succeed or neither.
        database.delete("stored_file", "DELETE FROM stored_file WHERE id = ?1", info.id);
        // A uuid of 0 or null means the cloud never got the file, so no deletion is recorded.
        if (info.uuid != null && info.uuid != 0) {
            SynchroEntry entry = new SynchroEntry();
            // The entry keeps the stored_file id and revision although the row is gone, so the
            // deletion still names the file and its last known revision.
            entry.localId = info.id;
            entry.uuid = info.uuid;
            entry.type = SynchroType.STORED_FILE;
            entry.revision = info.revision;
            entry.action = SynchroAction.DELETE_EVERYWHERE_WITHOUT_DEPS;
            synchro.saveEntry(entry);
        }
    }
}
