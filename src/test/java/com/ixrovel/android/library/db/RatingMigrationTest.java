/*
 * Builds an in-memory SQLite database with the old document, metadata, link and note tables. It
 * seeds four documents rated 3, 3, 5 and 0 and one highlight note, runs the migrations, and then
 * checks the result with raw COUNT queries and column checks. Each distinct non-zero score becomes
 * one rating metadata row, linked to every document that had that score. The document table loses
 * rating and gains last_edit, and the note keeps its values under new column names.
 */
package com.ixrovel.android.library.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hw.cookie.document.metadata.TypeMetadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The version 30 step: document ratings become rating metadata, and the document and note tables
 * are rebuilt.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingMigrationTest {

    /**
     * Reads the first column of the first row. This assumes the query returns a row, which a
     * COUNT(*) query always does.
     */
    private static int count(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void ratingsBecomeOneMetadataPerScore() {
        // A null path gives an in-memory database, so every run starts empty and leaves nothing on
        // disk.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // The tables are declared in their old shape, including the rating column, because the
        // migration reads that column and then removes it.
        db.execSQL("CREATE TABLE document (id INTEGER PRIMARY KEY autoincrement, title varchar(255), created TIMESTAMP NOT NULL, last_access TIMESTAMP NOT NULL, uuid int default 0, revision int default 0, state int default 0, size int, last_ade_sync TIMESTAMP, publishing_date TIMESTAMP, filename varchar(255), original_uri text, local_uri text, protection text, summary text, expiration_date TIMESTAMP, nb_pages int default 0, last_read_page int default 0, md5 varchar(32), rating int(4) default 0)");
        db.execSQL("CREATE TABLE metadata (id INTEGER PRIMARY KEY autoincrement, type int NOT NULL, name varchar(255) NOT NULL, icon varchar(255), created TIMESTAMP, uuid int, revision int default 0, state int default 0)");
        db.execSQL("CREATE TABLE document_metadata (document_id int NOT NULL, metadata_id int NOT NULL, action int NOT NULL default 0, uuid int NOT NULL default 0, PRIMARY KEY (document_id, metadata_id))");
        db.execSQL("CREATE TABLE note (id INTEGER PRIMARY KEY autoincrement, title varchar(255), created TIMESTAMP NOT NULL, last_access TIMESTAMP NOT NULL, uuid int default 0, revision int default 0, state int default 0, kind int default 0, content_type int default 0, ade_uuid varchar(255), start_pos varchar(64), end_pos varchar(64), highlight_text text, highlight_color int, page_num float default 0, content text, attachment BLOB, background BLOB, fk_document_id int, fk_dictionary_id int, fk_display_options int, fk_reply_to int)");
        db.execSQL("INSERT INTO document (id, title, created, last_access, rating) VALUES (1, 'a', 1, 1, 3), (2, 'b', 1, 1, 3), (3, 'c', 1, 1, 5), (4, 'd', 1, 1, 0)");
        db.execSQL("INSERT INTO note (id, created, last_access, highlight_text, highlight_color, fk_document_id) VALUES (7, 1, 1, 'quoted', 255, 1)");

        // Running the migrations on db is what performs the rating step, so every assertion below
        // depends on it.
        new DbMigrations(RuntimeEnvironment.getApplication(), new DbUtils(db), db).onComplete();

        int rating = TypeMetadata.RATING.id;
        // The scores 3, 3, 5 and 0 hold two distinct non-zero values, so there are two rating
        // metadata rows.
        assertEquals(2, count(db, "SELECT COUNT(*) FROM metadata WHERE type = " + rating));
        // Documents 1, 2 and 3 are rated. Document 4 has 0 and gets no link, so there are three
        // links.
        assertEquals(3, count(db, "SELECT COUNT(*) FROM document_metadata"));
        // Both documents rated 3 point at the single metadata named '3' rather than each getting
        // its own row.
        assertEquals(2, count(db, "SELECT COUNT(*) FROM document_metadata l JOIN metadata m ON m.id = l.metadata_id WHERE m.name = '3'"));
        // The rebuild keeps every document, including the one that had no rating.
        assertEquals(4, count(db, "SELECT COUNT(*) FROM document"));
        DbUtils session = new DbUtils(db);
        assertFalse(session.exists("document", "rating"));
        assertTrue(session.exists("document", "last_edit"));
        // The note's highlight_text and highlight_color values must survive the rebuild of the
        // note table, now read back as text_snippet and color.
        assertEquals(1, count(db, "SELECT COUNT(*) FROM note WHERE id = 7 AND text_snippet = 'quoted' AND color = 255"));
    }
}
