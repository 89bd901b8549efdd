/*
 * Runs DbMigrations steps on a new in-memory SQLite database per test, through the same DbUtils
 * session the steps use. The results are checked with raw queries. One test applies the steps a
 * new database gets, one walks a version-58 schema through every numbered step up to 94 by
 * reflection, and one checks the metadata merge of step 29.
 */
package com.ixrovel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroType;
import com.ixrovel.android.library.db.DbUtils;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The schema steps of DbMigrations on a real SQLite database, through DbUtils as the app runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class DbMigrationsTest {

    private SQLiteDatabase db;
    private DbUtils session;
    private DbMigrations migrations;

    @Before
    public void setUp() {
        // A null path gives an in-memory database, built again before each test, so no test sees
        // another's tables.
        db = SQLiteDatabase.create(null);
        session = new DbUtils(db);
        migrations = new DbMigrations(session);
    }

    /**
     * Arguments bind to ? placeholders in order. Returns the first column of the first row as
     * text, or null when there is no row, and the cursor is always closed.
     */
    private String queryString(String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Also reads numeric columns such as synchro.action; a query returning no row makes
     * parseInt(null) throw NumberFormatException.
     */
    private int count(String sql, String... args) {
        return Integer.parseInt(queryString(sql, args));
    }

    @Test
    public void freshDatabaseGetsDeviceRowsAndVersion() {
        // What LibraryDataManager.createDatabase and migrateDatabase add to a new database.
        migrations.migrateToVersion4();
        migrations.migrateToVersion17();
        // The assertion below expects this version as the USER_VERSION row of device_metadata.
        migrations.setUserVersion(94);

        // The device uuid is read as a long and must only be non-zero.
        assertTrue(Long.parseLong(queryString("SELECT value FROM device_metadata WHERE name = 'DEVICE_UUID'")) != 0);
        assertEquals("0", queryString("SELECT value FROM device_metadata WHERE name = 'SYNC_LAST_UPDATE_COUNT'"));
        assertEquals("94", queryString("SELECT value FROM device_metadata WHERE name = 'USER_VERSION'"));
    }

    @Test
    public void version58DatabaseMigratesToCurrent() throws Exception {
        // Discussion 2 has no comment and a NOP synchro row. After the steps it is expected gone
        // and its synchro row set to DELETE_EVERYWHERE_WITHOUT_DEPS, while discussion 1, which has
        // a comment, stays.
        for (String sql : new String[]{
                "CREATE TABLE document (id INTEGER PRIMARY KEY autoincrement, title varchar(255))",
                "CREATE TABLE note (id INTEGER PRIMARY KEY autoincrement, fk_document_id int)",
                "CREATE TABLE document_metadata (document_id int NOT NULL, metadata_id int NOT NULL)",
                "CREATE TABLE note_metadata_link (document_id int NOT NULL, metadata_id int NOT NULL)",
                "CREATE TABLE synchro (id INTEGER PRIMARY KEY autoincrement, uuid int, owner_uuid int, local_id int NOT NULL, target_local_id int, type int NOT NULL, revision int default 0, action int NOT NULL)",
                "CREATE TABLE discussion (id INTEGER PRIMARY KEY autoincrement, documentId int NOT NULL, uuid int NOT NULL)",
                "CREATE TABLE comment (id INTEGER PRIMARY KEY autoincrement, discussionId int NOT NULL)",
                "CREATE TABLE opds (id INTEGER PRIMARY KEY autoincrement, title varchar(255))",
                "CREATE TABLE display_options (id INTEGER PRIMARY KEY autoincrement, fontSize int NOT NULL)",
                "CREATE TABLE pref_default (key varchar(255) NOT NULL PRIMARY KEY, value varchar(255))",
                "CREATE TABLE device_metadata (name varchar(64) PRIMARY KEY, value varchar(64) NOT NULL)",
                // discussion 1 has a comment, discussion 2 has none
                "INSERT INTO discussion (id, documentId, uuid) VALUES (1, 5, 100), (2, 5, 200)",
                "INSERT INTO comment (discussionId) VALUES (1)",
                "INSERT INTO synchro (local_id, uuid, type, action) VALUES (2, 200, " + SynchroType.DISCUSSION.id + ", " + SynchroAction.NOP.id + ")",
                "INSERT INTO pref_default VALUES ('syncAutoPosition', 'WIFI_ONLY')"}) {
            db.execSQL(sql);
        }

        // LibraryDataManager.migrateDatabase runs every existing step from the old version on.
        for (int v = 59; v <= 94; v++) {
            try {
                Method step = DbMigrations.class.getMethod("migrateToVersion" + v);
                // A step that throws arrives wrapped in InvocationTargetException and fails the
                // test through the throws clause.
                step.invoke(migrations);
            } catch (NoSuchMethodException ignored) {
                // no step for this version
            }
        }

        assertEquals(0, count("SELECT COUNT(*) FROM discussion WHERE id = 2"));
        assertEquals(1, count("SELECT COUNT(*) FROM discussion WHERE id = 1"));
        assertEquals(SynchroAction.DELETE_EVERYWHERE_WITHOUT_DEPS.id,
                count("SELECT action FROM synchro WHERE local_id = 2 AND type = ?", "" + SynchroType.DISCUSSION.id));
        assertEquals("true", queryString("SELECT value FROM pref_default WHERE key = 'syncLastPageReadPosition'"));
        // An absent column returns false here, which gives the column checks below a negative
        // case.
        assertFalse(session.exists("pref_default", "nothing"));
        for (String column : new String[]{"drm", "permissions", "drm_vendor", "folder", "reader_sdk", "returnable"}) {
            assertTrue(column, session.exists("document", column));
        }
        assertTrue(session.exists("opds", "hidden"));
        // The store, store_drm_account and book_sharing tables were not in the starting schema, so
        // the steps must have created them.
        assertTrue(session.exists("store", "logo_in_bookshelf"));
        assertTrue(session.exists("store_drm_account", "drm_license_ids"));
        assertTrue(session.exists("book_sharing", "unique_book_id"));
        assertEquals("0", queryString("SELECT value FROM device_metadata WHERE name = 'SYNC_LAST_UPDATE_COUNT'"));
    }

    @Test
    public void duplicateMetadataMergedIgnoringCase() {
        db.execSQL("CREATE TABLE metadata (id INTEGER PRIMARY KEY autoincrement, type int NOT NULL, name varchar(255) NOT NULL)");
        db.execSQL("CREATE TABLE document_metadata (document_id int NOT NULL, metadata_id int NOT NULL, PRIMARY KEY (document_id, metadata_id))");
        db.execSQL("CREATE TABLE note_metadata (id INTEGER PRIMARY KEY autoincrement, type int NOT NULL, name varchar(255) NOT NULL)");
        // The composite primary keys make a duplicate (document, metadata) link impossible, so
        // merging must drop a link rather than repoint both.
        db.execSQL("CREATE TABLE note_metadata_link (document_id int NOT NULL, metadata_id int NOT NULL, PRIMARY KEY (document_id, metadata_id))");
        int author = TypeMetadata.AUTHOR.id;
        // Ids 3 and 7 are both authors and differ only in case, so they merge. Id 8 has the same
        // text but is a tag, so it stays separate.
        db.execSQL("INSERT INTO metadata (id, type, name) VALUES (3, " + author + ", 'Tolkien'), (7, " + author + ", 'tolkien'), (8, " + TypeMetadata.TAG.id + ", 'tolkien')");
        // document 1 is linked to both spellings, document 2 only to the second one
        db.execSQL("INSERT INTO document_metadata VALUES (1, 3), (1, 7), (2, 7), (2, 8)");

        migrations.migrateToVersion29();

        // Three rows become two: one author row plus the tag.
        assertEquals(2, count("SELECT COUNT(*) FROM metadata"));
        assertEquals(1, count("SELECT COUNT(*) FROM metadata WHERE type = " + author));
        // Which of ids 3 or 7 survives is not assumed; it is read back. Document 1 goes from
        // (1,3),(1,7) to a single (1,kept). Document 2 goes from (2,7),(2,8) to (2,kept),(2,8).
        String kept = queryString("SELECT id FROM metadata WHERE type = " + author);
        assertEquals(1, count("SELECT COUNT(*) FROM document_metadata WHERE document_id = 1"));
        assertEquals(1, count("SELECT COUNT(*) FROM document_metadata WHERE document_id = 1 AND metadata_id = ?", kept));
        assertEquals(1, count("SELECT COUNT(*) FROM document_metadata WHERE document_id = 2 AND metadata_id = ?", kept));
        assertEquals(1, count("SELECT COUNT(*) FROM document_metadata WHERE document_id = 2 AND metadata_id = 8"));
    }
}
