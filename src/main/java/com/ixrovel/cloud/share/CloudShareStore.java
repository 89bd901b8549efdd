/*
 * Persists GroupMember objects in cloud_member, keyed by uuid, and the account holder's relations
 * to them in cloud_member_relation, as the MemberStore implementation. save is an upsert through
 * INSERT OR REPLACE, so saving an existing uuid overwrites every column. Relation rows replace
 * each other per (owner, member) pair through the table's ON CONFLICT REPLACE constraint. delete
 * and clearAll remove relations before members. reset drops both tables and rebuilds them with
 * createTable.
 */
package com.ixrovel.cloud.share;

import com.hw.cookie.jdbc.DatabaseHelper;
import com.hw.cookie.jdbc.DbCursor;
import com.hw.cookie.jdbc.ResultMapper;
import com.hw.cookie.jdbc.SchemaHelper;
import com.hw.cookie.jdbc.TransactionCallback;

import java.util.Date;
import java.util.List;

/**
 * The cloud members in the cloud_member table (one row per uuid) and the account holder's
 * relations to them in cloud_member_relation.
 */
public final class CloudShareStore extends MemberStore {
    private static final String COLUMNS = "uuid, email, pseudo, avatar, is_group, last_picture_date";
    private final DatabaseHelper database;

    public CloudShareStore(DatabaseHelper database) {
        this.database = database;
    }

    /**
     * Idempotent thanks to IF NOT EXISTS, so it can run at every start and again from reset.
     * last_picture_date holds epoch milliseconds, as written by save and read back by MAPPER.
     */
    public static void createTable(SchemaHelper schema) {
        schema.execute("CREATE TABLE IF NOT EXISTS cloud_member (uuid INTEGER NOT NULL PRIMARY KEY, email varchar(255) DEFAULT NULL,"
                + " pseudo varchar(255) DEFAULT NULL, avatar text DEFAULT NULL, is_group BOOLEAN NOT NULL default 0,"
                + " last_picture_date TIMESTAMP DEFAULT NULL)");
        schema.execute("CREATE TABLE IF NOT EXISTS cloud_member_relation (owner_uuid INTEGER NOT NULL, member_uuid INTEGER NOT NULL,"
                + " relation int(11) NOT NULL, CONSTRAINT unique_relation UNIQUE (owner_uuid, member_uuid) ON CONFLICT REPLACE)");
    }

    private static final ResultMapper<GroupMember> MAPPER = new ResultMapper<GroupMember>() {
        @Override
        public GroupMember mapRow(DbCursor c) throws Exception {
            GroupMember member = new GroupMember(c.getString("email"));
            member.setUuid(c.getInt("uuid"));
            member.setPseudo(c.getString("pseudo"));
            member.setAvatar(c.getString("avatar"));
            member.setGroup(c.getBoolean("is_group"));
            // A NULL column stays null; otherwise the stored millisecond count becomes a Date.
            member.setLastPictureDate(c.isNull("last_picture_date") ? null : new Date(c.getLong("last_picture_date")));
            return member;
        }
    };

    @Override
    public GroupMember find(Integer uuid) {
        List<GroupMember> found = database.query("SELECT " + COLUMNS + " FROM cloud_member WHERE uuid = ?1", MAPPER, uuid);
        // uuid is the primary key, so at most one row matches; when none does, the result is null.
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public List<GroupMember> findAll() {
        return database.query("SELECT " + COLUMNS + " FROM cloud_member", MAPPER);
    }

    @Override
    public void save(GroupMember m) {
        // Six values in COLUMNS order. The picture date is stored as getTime() milliseconds, or as
        // NULL when it is absent.
        database.insert("cloud_member", "INSERT OR REPLACE INTO cloud_member (" + COLUMNS + ") VALUES (?1, ?2, ?3, ?4, ?5, ?6)",
                m.getUuid(), m.getEmail(), m.getPseudo(), m.getAvatar(), m.isGroup(),
                m.getLastPictureDate() == null ? null : m.getLastPictureDate().getTime());
    }

    @Override
    public void delete(Integer uuid) {
        // Only relations where this uuid is on the member side are removed, and they go before the
        // member row itself.
        database.delete("cloud_member_relation", "DELETE FROM cloud_member_relation WHERE member_uuid = ?1", uuid);
        database.delete("cloud_member", "DELETE FROM cloud_member WHERE uuid = ?1", uuid);
    }

    @Override
    public void addRelation(GroupMember owner, GroupMember member, SharingUserRelation relation) {
        // The member row is always written, even when owner is null. The relation row is written
        // only with an owner, and a repeated (owner, member) pair replaces the earlier relation
        // through the table constraint.
        save(member);
        if (owner != null) {
            database.insert("cloud_member_relation", "INSERT INTO cloud_member_relation (owner_uuid, member_uuid, relation) VALUES (?1, ?2, ?3)",
                    owner.getUuid(), member.getUuid(), relation.id);
        }
    }

    @Override
    public void clearAll() {
        database.delete("cloud_member_relation", "DELETE FROM cloud_member_relation");
        database.delete("cloud_member", "DELETE FROM cloud_member");
    }

    @Override
    public void reset() {
        // The relation table is dropped first, then createTable recreates both empty. Passing the
        // DatabaseHelper where a SchemaHelper is expected compiles, so the helper is a
        // SchemaHelper.
        database.execute("DROP TABLE IF EXISTS cloud_member_relation");
        database.execute("DROP TABLE IF EXISTS cloud_member");
        createTable(database);
    }

    @Override
    public void runInTransaction(final Runnable runnable) {
        // Wraps the Runnable in a TransactionCallback so that callers of the abstract store need
        // no database types. The whole run executes as one transaction of the helper.
        database.runInTransaction(new TransactionCallback() {
            @Override
            public void execute() {
                runnable.run();
            }
        });
    }
}
