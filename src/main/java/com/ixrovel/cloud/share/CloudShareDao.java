/*
 * Persists ShareEntry objects in the book_sharing table through a DatabaseHelper, as the
 * ShareStore implementation. Reads map each row through MAPPER. save inserts when the entry has no
 * localId yet and writes the generated key back into the entry; otherwise it updates the row with
 * that id. An entry must therefore be saved once before delete can match it. Every statement binds
 * numbered ?n parameters in array order.
 */
package com.ixrovel.cloud.share;

import com.hw.cookie.jdbc.DatabaseHelper;
import com.hw.cookie.jdbc.DbCursor;
import com.hw.cookie.jdbc.GeneratedKeyHolder;
import com.hw.cookie.jdbc.ResultMapper;
import com.hw.cookie.jdbc.TransactionTask;
import com.hw.cookie.synchro.model.SynchroType;

import java.util.List;

/**
 * The shares of the account's books in the book_sharing table: uuid is the share's cloud id,
 * unique_book_id the local book, original_uuid the cloud's book, copy_uuid the time the share was
 * accepted (NULL while pending), relation the share's version.
 */
public final class CloudShareDao extends ShareStore {
    /**
     * Used by both finders. MAPPER reads columns by name, so reordering this list does not change
     * the mapping.
     */
    private static final String COLUMNS = "id, uuid, shared_by, shared_to, shared_to_email, original_uuid, copy_uuid, unique_book_id, synchro_type, revision, relation";
    private final DatabaseHelper database;

    public CloudShareDao(DatabaseHelper database) {
        this.database = database;
    }

    private static final ResultMapper<ShareEntry> MAPPER = new ResultMapper<ShareEntry>() {
        @Override
        public ShareEntry mapRow(DbCursor c) throws Exception {
            ShareEntry entry = new ShareEntry();
            entry.localId = c.getInt("id");
            entry.remoteId = c.getInt("uuid");
            entry.ownerId = c.getInt("shared_by");
            // isNull is checked first so that an SQL NULL recipient stays a null Integer instead
            // of reading as 0.
            entry.recipientId = c.isNull("shared_to") ? null : c.getInt("shared_to");
            entry.name = c.getString("shared_to_email");
            entry.remoteBookId = c.getInt("original_uuid");
            // The same NULL check keeps an unset copy_uuid as a null deletedAt.
            entry.deletedAt = c.isNull("copy_uuid") ? null : c.getInt("copy_uuid");
            entry.bookId = c.getInt("unique_book_id");
            entry.synchroType = SynchroType.from(c.getInt("synchro_type"));
            entry.syncRevision = c.getInt("revision");
            entry.version = c.getInt("relation");
            return entry;
        }
    };

    @Override
    public List<ShareEntry> findAll() {
        return database.query("SELECT " + COLUMNS + " FROM book_sharing", MAPPER);
    }

    @Override
    public List<ShareEntry> findByBook(Integer bookId) {
        return database.query("SELECT " + COLUMNS + " FROM book_sharing WHERE unique_book_id = ?1", MAPPER, bookId);
    }

    @Override
    public void save(ShareEntry e) {
        // Array positions are ?1 to ?10 of both the INSERT and the UPDATE, so the order here must
        // match both column lists. A null name is stored as an empty string, a null synchroType as
        // SynchroType.BOOK's id, and a null version as 0.
        Object[] values = {e.remoteId, e.ownerId, e.recipientId, e.name == null ? "" : e.name, e.remoteBookId,
                e.deletedAt, e.bookId, e.synchroType == null ? SynchroType.BOOK.id : e.synchroType.id, e.syncRevision,
                e.version == null ? 0 : e.version};
        if (e.localId == null) {
            GeneratedKeyHolder key = new GeneratedKeyHolder();
            database.insert("book_sharing", "INSERT INTO book_sharing (uuid, shared_by, shared_to, shared_to_email, original_uuid,"
                    + " copy_uuid, unique_book_id, synchro_type, revision, relation) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)",
                    key, values);
            // A null generated key leaves localId null, so a later save of this entry inserts
            // again instead of updating.
            e.localId = key.getKey() == null ? null : key.getKey().intValue();
        } else {
            // Copies the ten values and appends localId as ?11 for the WHERE clause. For example,
            // 10 values give 11 args, with args[10] = localId.
            Object[] args = new Object[values.length + 1];
            System.arraycopy(values, 0, args, 0, values.length);
            args[values.length] = e.localId;
            database.update("book_sharing", "UPDATE book_sharing SET uuid = ?1, shared_by = ?2, shared_to = ?3, shared_to_email = ?4,"
                    + " original_uuid = ?5, copy_uuid = ?6, unique_book_id = ?7, synchro_type = ?8, revision = ?9, relation = ?10"
                    + " WHERE id = ?11", args);
        }
    }

    @Override
    public void delete(ShareEntry entry) {
        // Matches on localId only, so an entry that was never saved (localId null) matches no row,
        // since id = NULL is never true in SQL.
        database.delete("book_sharing", "DELETE FROM book_sharing WHERE id = ?1", entry.localId);
    }

    @Override
    public void clear() {
        // Empties the whole table, removing the shares of every book at once.
        database.delete("book_sharing", "DELETE FROM book_sharing");
    }

    @Override
    public void runInTransaction(TransactionTask task) {
        database.runInTransaction(task);
    }
}
