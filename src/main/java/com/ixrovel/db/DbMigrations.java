/*
 * Applies the numbered schema and data changes that move an on-device SQLite database of
 * documents, notes, metadata and sync bookkeeping from one version to the next. Each
 * migrateToVersionN method logs its number through logVersion and then sends SQL through the
 * shared DatabaseSession; some steps first read a cursor, then delete or rewrite rows from Java.
 * Later steps depend on tables that earlier steps build: version 3 creates note, metadata and the
 * link tables, and version 22 creates synchro. Several steps reuse the helpers
 * mergeDuplicateMetadata, convertDateColumn, getPreference and insertPreference, and
 * setUserVersion records the version reached in device_metadata.
 */
package com.ixrovel.db;

import android.util.Log;

import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.document.metadata.PathEncoder;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.model.DocumentType;
import com.hw.cookie.ebookreader.model.AnnotationKind;
import com.hw.cookie.notebook.model.ContentType;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroState;
import com.hw.cookie.synchro.model.SynchroType;
import com.ixrovel.opds.model.OpdsType;
import com.ixrovel.util.Pair2;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

/**
 * The class is not final, so subclasses can override migrateToVersion50, 55 and 56 and the four
 * empty lifecycle hooks; every other migration step is declared final.
 */
public class DbMigrations {

    /**
     * The single session that every step reads and writes through; it is protected so subclasses
     * can issue their own statements.
     */
    protected final DatabaseSession database;

    public DbMigrations(DatabaseSession database) {
        this.database = database;
    }

    /**
     * Static, so callers can log a version number without an instance; it writes at info level
     * under the tag DbMigrations.
     */
    public static void logVersion(int v) {
        Log.i("DbMigrations", "Updating to version: " + v);
    }

    /**
     * Adds highlight color, expiration, page counters, rating and a start position to the pre-note
     * tables (annotation, book, display_options) that version 3 later folds into document, note
     * and display_options.
     */
    public final void migrateToVersion1() {
        logVersion(1);
        database.drop("ALTER TABLE annotation ADD COLUMN highlight_color int(11) default NULL");
        database.drop("ALTER TABLE book ADD COLUMN expiration_date TIMESTAMP default NULL");
        database.drop("ALTER TABLE book ADD COLUMN nb_pages int(32)  default 0");
        database.drop("ALTER TABLE book ADD COLUMN last_read_page int(32)  default 0");
        database.drop("ALTER TABLE book ADD COLUMN rating int(4) default 0");
        database.drop("ALTER TABLE display_options ADD COLUMN start_position varchar(255) default NULL");
    }

    /**
     * Converts the old book, annotation, notebook and user dictionary tables into the document,
     * note and metadata model. It removes orphan rows, records old-to-new id links in tmp_link,
     * and rebuilds document with the same ids. It then fills note, turns enum names into numeric
     * ids, copies book columns into document, and turns authors, tags, publishers, languages and
     * paths into metadata rows. Last, it derives position notes from display_options, rebuilds
     * that table and drops the old ones. Each step reads tables that later steps drop, so the
     * order cannot change.
     */
    public final void migrateToVersion3() {
        logVersion(3);
        database.drop("ALTER TABLE book ADD COLUMN revision int(11) default 0");
        database.drop("ALTER TABLE book ADD COLUMN dirty boolean default 1");
        database.drop("ALTER TABLE book ADD COLUMN md5 varchar(32) default NULL");
        database.drop("ALTER TABLE book ADD COLUMN nb_pages int(32)  default 0");
        database.drop("ALTER TABLE book ADD COLUMN rating int(4)  default 0");
        database.drop("ALTER TABLE book ADD COLUMN last_read_page int(32)  default 0");
        database.drop("ALTER TABLE annotation ADD COLUMN state VARCHAR(10) default 'NORMAL'");
        database.drop("ALTER TABLE annotation ADD COLUMN revision int(11) default 0");
        database.drop("ALTER TABLE annotation ADD COLUMN dirty boolean default 1");
        database.drop("ALTER TABLE user_dictionnary ADD COLUMN type varchar(255) default 'EMBEDDED'");
        database.drop("ALTER TABLE user_dictionnary ADD COLUMN dictionary_id int(11) default NULL");

        // Enleve les documents pdf/epub qui ne pointent plus vers un book
        database.executeUpdate("DELETE FROM document " + "WHERE target_id NOT IN (SELECT id FROM book) "
                + "AND (mimetype = 'application/pdf' OR mimetype = 'application/epub+zip'"
                + ")");

        // Enleve les book sans document correspondant
        database.executeUpdate("DELETE FROM book " + "WHERE id NOT IN (SELECT d.target_id"
                + " FROM document d"
                + " WHERE d.mimetype = book.mimetype AND d.target_id = book.id)");

        // The rebuilt document table has no target_id column, so the index named typemime_target
        // is removed before the old table is dropped.
        database.executeUpdate("DROP INDEX typemime_target");
        // For each old document row, tmp_link keeps its id as new_id (ids survive the rebuild),
        // its old target_id and its mimetype. Later joins turn a book or annotation id plus
        // mimetype into a document id. Example: a book with id 7 and mimetype application/pdf,
        // whose document row had id 42, yields the row (42, '7', 'application/pdf'), so a note on
        // that book gets fk_document_id 42.
        database.executeUpdate("CREATE TEMPORARY TABLE tmp_link (new_id INTEGER NOT NULL,original_id varchar NOT NULL,type varchar NOT NULL)");
        // A holding copy of the columns that the old and new document tables share; it must exist
        // before document is dropped.
        database.executeUpdate("CREATE TEMPORARY TABLE tmp_document (id INTEGER NOT NULL PRIMARY KEY autoincrement,title varchar(255) DEFAULT NULL,size int(11) DEFAULT NULL,hidden BOOLEAN NOT NULL,favorite_date TIMESTAMP NULL,created TIMESTAMP NOT NULL,last_access TIMESTAMP NOT NULL,mimetype varchar(255) NOT NULL)");
        database.executeUpdate("INSERT INTO tmp_document SELECT id, title, size, hidden, favorite_date, created, last_access, mimetype FROM document");
        // This must run before the DROP below, because every later join that maps a book or
        // annotation to its document reads tmp_link.
        database.executeUpdate("INSERT INTO tmp_link SELECT id, target_id, mimetype FROM document");

        database.executeUpdate("DROP TABLE document");

        // The new document table also takes the book columns (filename, protection, summary, page
        // counters, rating, md5) that are filled in from book further down.
        database.executeUpdate("CREATE TABLE IF NOT EXISTS document (" + "id INTEGER NOT NULL PRIMARY KEY autoincrement,"
                + "title varchar(255) DEFAULT NULL,"
                + "size int(11) DEFAULT NULL,"
                + "hidden BOOLEAN NOT NULL,"
                + "favorite_date TIMESTAMP NULL,"
                + "created TIMESTAMP NOT NULL,"
                + "last_access TIMESTAMP NOT NULL,"
                + "last_ade_sync TIMESTAMP default NULL,"
                + "mimetype varchar(255) NOT NULL,"
                + "type int NOT NULL default 0,"
                + "publishing_date TIMESTAMP default NULL,"
                + "filename varchar(255) default NULL,"
                + "original_uri text,local_uri text,"
                + "extensions varchar(255) default NULL,"
                + "protection text default NULL,"
                + "summary text default NULL,"
                + "expiration_date TIMESTAMP default NULL,"
                + "nb_pages int(32)  default 0,"
                + "last_read_page int(32)  default 0,"
                + "rating int(4) default 0,"
                + "uuid int(11) default 0,"
                + "revision int(11) default 0,"
                + "dirty boolean default 1,"
                + "md5 varchar(32) default NULL)");
        // Ids are copied explicitly, so tmp_link.new_id and any old reference to a document id
        // still point to the same row.
        database.executeUpdate("INSERT INTO document (id, title, size, hidden, favorite_date, created, last_access, mimetype) SELECT id, title, size, hidden, favorite_date, created, last_access, mimetype FROM tmp_document");
        database.executeUpdate("DROP TABLE tmp_document");

        //Reecriture des tables Annotation/Notebook/User_dictionnary.
        database.executeUpdate("CREATE TABLE note ("
                + " id INTEGER NOT NULL PRIMARY KEY autoincrement,"
                + " title varchar(255) DEFAULT NULL,"
                + " hidden BOOLEAN NOT NULL,"
                + " favorite_date TIMESTAMP NULL,"
                + " created TIMESTAMP NOT NULL,"
                + " last_access TIMESTAMP NOT NULL,"
                + " kind int NOT NULL default 0,"
                + " content_type int NOT NULL default 0,"
                + " ade_uuid varchar(255) default NULL,"
                + " start_pos varchar(64) default NULL,"
                + " end_pos varchar(64) default NULL,"
                + " highlight_text text default NULL,"
                + " highlight_color int default NULL,"
                + " page_num float default 0,"
                + " content text default NULL,"
                + " attachment BLOB default NULL,"
                + " background BLOB default NULL,"
                + " rating int(4) default 0,"
                + " uuid int(11) default 0,"
                + " state VARCHAR(10) default 'NORMAL',"
                + "revision int(11) default 0,"
                + " dirty boolean default 1,"
                + " fk_document_id int default NULL,"
                + " fk_dictionary_id int default NULL,"
                + " fk_display_options int default NULL,"
                + " fk_reply_to int default NULL,"
                + " FOREIGN KEY (fk_document_id) REFERENCES document (id),"
                + " FOREIGN KEY (fk_dictionary_id) REFERENCES dictionary (id),"
                + " FOREIGN KEY (fk_display_options) REFERENCES display_options (id),"
                + " FOREIGN KEY (fk_reply_to) REFERENCES note (id)"
                + ")");

        // Migration annotation en note
        database.executeUpdate("INSERT OR REPLACE INTO note (id, title, hidden, favorite_date, created, last_access,"
                + " kind, content_type, ade_uuid, start_pos, end_pos, highlight_text,"
                + " highlight_color, page_num, content, attachment, background, rating,"
                + " uuid, revision, dirty, fk_document_id, fk_display_options)"
                + " SELECT d.id, a.title, d.hidden, d.favorite_date, d.created, d.last_access,"
                + " a.type, n.type, a.uuid, a.start_position, a.end_position, a.highlight_text,"
                + " a.highlight_color, a.page_number, a.annotation_text, n.content, n.background, 0,"
                + " 0, 0, 0, db.new_id, a.id_display_options"
                + " FROM annotation a"
                + " INNER JOIN notebook n on n.id = a.id_notebook"
                + " INNER JOIN book b on b.id = a.id_book"
                + " INNER JOIN tmp_link db on db.original_id = b.id and db.type = b.mimetype"
                + " INNER JOIN tmp_link l on l.original_id = a.id and l.type = 'application/x-annotation'"
                + " INNER JOIN document d on d.id = l.new_id"
                + " WHERE a.id_notebook IS NOT NULL "
        );
        // Annotations sans notebook
        database.executeUpdate("INSERT OR REPLACE INTO note (id, title, hidden, created, last_access,"
                + " kind, content_type, ade_uuid, start_pos, end_pos, highlight_text,"
                + " highlight_color, page_num, content, fk_document_id, fk_display_options)"
                + "  SELECT d.id, a.title, a.hidden,  a.date_annotation, a.date_annotation,"
                + " a." + "type, " + ContentType.EMPTY.id + ", a.uuid, a.start_position, a.end_position, a.highlight_text,"
                + " a.highlight_color, a.page_number, a.annotation_text, db.new_id, a.id_display_options"
                + " FROM annotation a"
                + " INNER JOIN book b on b.id = a.id_book"
                + " INNER JOIN tmp_link db on db.original_id = b.id and db.type = b.mimetype"
                + " INNER JOIN tmp_link l on l.original_id = a.id and l.type = 'application/x-annotation'"
                + " INNER JOIN document d on d.id = l.new_id"
                + " WHERE a.id_notebook IS NULL "
        );

        // Notebooks with no document become standalone NOTE_ONLY notes without an explicit id, so
        // autoincrement gives them ids above those of the annotation-based notes inserted first
        // with document ids. Running this earlier could let a later explicit id REPLACE one of
        // these rows.
        database.executeUpdate("INSERT OR REPLACE INTO note (title, hidden, created, last_access,"
                + " kind, content_type, content, attachment, background)"
                + " SELECT n.title, 0, n.date_modification, n.date_modification,"
                + " " + AnnotationKind.NOTE_ONLY.id + ", n.type, n.text, n.content, n.background"
                + " FROM notebook n"
                + " WHERE n.document_id IS NULL");

        // Dictionary entries tied to an annotation document become notes whose content is the
        // entry text and whose content_type is the enum's string form of ContentType.WORD. The
        // ContentType loop below rewrites that string to its numeric id, and kind is likewise
        // still the old annotation type string at this point.
        database.executeUpdate("INSERT OR REPLACE INTO note (id, title, hidden, favorite_date, created, last_access,"
                + " kind, content_type, ade_uuid, start_pos, end_pos, highlight_text,"
                + " highlight_color, page_num, content, attachment, background, rating,"
                + " uuid, revision, dirty, fk_document_id, fk_dictionary_id, fk_display_options)"
                + " SELECT d.id, u.entry, d.hidden, d.favorite_date, d.created, d.last_access,"
                + " a.type, '" + ContentType.WORD + "', a.uuid, a.start_position, a.end_position, a.highlight_text,"
                + " a.highlight_color, a.page_number, u.text, NULL, NULL, 0,"
                + " 0, 0, 0, db.new_id, u.dictionary_id, a.id_display_options"
                + " FROM user_dictionnary u"
                + " INNER JOIN document d on d.id = u.document_id"
                + " INNER JOIN tmp_link l on l.new_id = u.document_id and l.type = 'application/x-annotation'"
                + " INNER JOIN annotation a ON a.id = l.original_id"
                + " INNER JOIN book b on b.id = a.id_book"
                + " INNER JOIN tmp_link db on db.original_id = b.id and db.type = b.mimetype"
                + " WHERE u.document_id IS NOT NULL"
        );

        // Dictionary entries with no document become standalone NOTE_ONLY notes with fresh
        // autoincrement ids; they keep only their dictionary link.
        database.executeUpdate("INSERT OR REPLACE INTO note (title, hidden, created, last_access,"
                + " kind, content_type, content, fk_dictionary_id)"
                + " SELECT u.entry, 0, u.date_creation, u.date_creation,"
                + " " + AnnotationKind.NOTE_ONLY.id + ", '" + ContentType.WORD + "', u.text, u.dictionary_id"
                + " FROM user_dictionnary u"
                + " WHERE u.document_id IS NULL"
        );

        // Suppression des documents virtuels des annotations
        database.executeUpdate("DELETE FROM document WHERE mimetype = 'application/x-annotation'");

        // Suppression des liens vers des books qui n'existent plus (suppression de doublons de books)
        database.executeUpdate("DELETE FROM tmp_link WHERE original_id NOT IN(SELECT id FROM book)");

        // UPDATE des AnnotationKind
        for (AnnotationKind annotationKind : AnnotationKind.values()) {
            // The kind column still holds the enum names copied from annotation.type. Each pass
            // replaces one name with its id; for example, rows whose kind is the text of
            // AnnotationKind.HIGHLIGHT get AnnotationKind.HIGHLIGHT.id. Rows already written with
            // a numeric id match no name and are left as they are.
            database.executeUpdate("UPDATE note SET kind = " + annotationKind.id + " WHERE kind = '" + annotationKind + "'");
        }

        // UPDATE des ContentType
        for (ContentType contentType : ContentType.values()) {
            // Same conversion for content_type, which also covers the ContentType.WORD strings
            // inserted by the dictionary steps above.
            database.executeUpdate("UPDATE note SET content_type = " + contentType.id + " WHERE content_type = '" + contentType + "'");
        }


        // Migration des livres restant
        database.executeUpdate("INSERT OR REPLACE INTO document (id, title, size, hidden, favorite_date, created, last_access, mimetype, type,"
                + " publishing_date, filename, extensions, protection, summary, expiration_date, nb_pages, last_read_page, rating, dirty, md5)"
                + " SELECT d.id, b.title, d.size, d.hidden, d.favorite_date, d.created, d.last_access, d.mimetype, " + DocumentType.BOOK.id + ","
                + " b.publishing_date, b.filename, b.extensions, b.protection, b.summary, b.expiration_date, b.nb_pages, b.last_read_page, b.rating, 0, NULL"
                + " FROM book b"
                + " LEFT outer JOIN tmp_link l ON l.original_id = b.id and l.type = b.mimetype"
                + " LEFT outer JOIN document d ON d.id = l.new_id ");

        // The autoincrement id of tmp_meta becomes the new metadata id for each old author, tag or
        // publisher row. Rows are keyed by (original_id, type) because ids from the different old
        // tables overlap; for example, author 3 and tag 3 get two distinct tmp_meta ids.
        database.executeUpdate("CREATE TEMPORARY TABLE tmp_meta (id INTEGER NOT NULL PRIMARY KEY autoincrement,original_id int NOT NULL,type int NOT NULL)");
        // Book-level metadata with a numeric type, a display name and sync columns (uuid,
        // revision, dirty); document_metadata below links documents to it.
        database.executeUpdate("CREATE TABLE IF NOT EXISTS metadata " + " (id INTEGER NOT NULL PRIMARY KEY autoincrement," + "type int NOT NULL,"
                + "name varchar(255) NOT NULL," + "icon varchar(255) default NULL,"
                + "created TIMESTAMP default CURRENT_TIMESTAMP," + "uuid int(11) default NULL,"
                + "revision int(11) default 0," + "dirty boolean default 1)");

        // The composite primary key allows at most one link per document and metadata pair, which
        // the INSERT OR REPLACE statements below rely on.
        database.executeUpdate("CREATE TABLE IF NOT EXISTS " + " document_metadata " + " (document_id int(11) NOT NULL,"
                + "metadata_id int(11) NOT NULL,"
                + "PRIMARY KEY (document_id, metadata_id)," + "FOREIGN KEY (metadata_id) REFERENCES metadata " + " (id),"
                + "FOREIGN KEY (document_id) REFERENCES document " + " (id)" + ")");

        // Same layout as metadata but for notes; note_metadata_link joins its rows to note ids
        // through a column named document_id.
        database.executeUpdate("CREATE TABLE IF NOT EXISTS note_metadata " + " (id INTEGER NOT NULL PRIMARY KEY autoincrement,"
                + "type int NOT NULL," + "name varchar(255) NOT NULL," + "icon varchar(255) default NULL,"
                + "created TIMESTAMP default CURRENT_TIMESTAMP," + "uuid int(11) default NULL,"
                + "revision int(11) default 0," + "dirty boolean default 1)");

        database.executeUpdate("CREATE TABLE IF NOT EXISTS " + " note_metadata_link " + " (document_id int(11) NOT NULL,"
                + "metadata_id int(11) NOT NULL," + "PRIMARY KEY (document_id, metadata_id),"
                + "FOREIGN KEY (metadata_id) REFERENCES note_metadata " + " (id)," + "FOREIGN KEY (document_id) REFERENCES note " + " (id)"
                + ")");

        // Authors
        database.executeUpdate("INSERT INTO tmp_meta (original_id, type) SELECT a.id, " + TypeMetadata.AUTHOR.id + " FROM author a");
        // The metadata id is taken from tmp_meta, so the link step below can find each author
        // again through t.original_id.
        database.executeUpdate("INSERT OR REPLACE INTO metadata(id, type, name)"
                + " SELECT t.id, " + TypeMetadata.AUTHOR.id + ", a.name"
                + " FROM author a"
                + " LEFT outer JOIN tmp_meta t on t.original_id = a.id and t.type = " + TypeMetadata.AUTHOR.id);
        // Maps each old book to its document through tmp_link and each old author to its metadata
        // row through tmp_meta.
        database.executeUpdate("INSERT OR REPLACE INTO document_metadata(document_id, metadata_id)"
                + " SELECT d.id, m.id"
                + " FROM book_author ba"
                + " INNER JOIN book b ON b.id = ba.id_book"
                + " INNER JOIN tmp_link l on l.original_id = b.id and l.type = b.mimetype"
                + " INNER JOIN document d on d.id = l.new_id"
                + " INNER JOIN tmp_meta t on t.original_id = ba.id_author and t.type = " + TypeMetadata.AUTHOR.id
                + " INNER JOIN metadata m ON m.id = t.id"
                + " WHERE m.type = " + TypeMetadata.AUTHOR.id);

        // Tags
        database.executeUpdate("INSERT OR REPLACE INTO tmp_meta (original_id, type) SELECT t.id, " + TypeMetadata.TAG.id + " FROM tag t");
        // Tags keep their icon and creation date; authors and publishers have no such columns.
        database.executeUpdate("INSERT OR REPLACE INTO metadata(id, type, name, icon, created)"
                + " SELECT m.id, " + TypeMetadata.TAG.id + ", t.text, t.icon, t.created"
                + " FROM tag t"
                + " LEFT outer JOIN tmp_meta m on m.original_id = t.id and m.type = " + TypeMetadata.TAG.id);

        // Uses document_tag.id_document directly, without tmp_link, so it depends on document ids
        // being kept through the rebuild at the start of this step.
        database.executeUpdate("INSERT OR REPLACE INTO document_metadata(document_id, metadata_id)"
                + " SELECT dt.id_document, m.id"
                + " FROM document_tag dt"
                + " INNER JOIN tmp_meta t on t.original_id = dt.id_tag and t.type = " + TypeMetadata.TAG.id
                + " INNER JOIN metadata m ON m.id = t.id"
                + " WHERE m.type = " + TypeMetadata.TAG.id);

        // Editeur
        database.executeUpdate("INSERT OR REPLACE INTO tmp_meta (original_id, type) SELECT p.id, " + TypeMetadata.PUBLISHER.id + " FROM publisher p");
        // Publishers follow the same id scheme as authors, keyed in tmp_meta by the PUBLISHER type
        // id.
        database.executeUpdate("INSERT OR REPLACE INTO metadata(id, type, name)"
                + " SELECT t.id, " + TypeMetadata.PUBLISHER.id + ", p.name"
                + " FROM publisher p"
                + " LEFT outer JOIN tmp_meta t on t.original_id = p.id and t.type = " + TypeMetadata.PUBLISHER.id);
        // A book has at most one publisher (b.id_publisher), so each document gets at most one
        // publisher link here.
        database.executeUpdate("INSERT OR REPLACE INTO document_metadata(document_id, metadata_id)"
                + " SELECT d.id, m.id"
                + " FROM book b"
                + " INNER JOIN tmp_link l on l.original_id = b.id and l.type = b.mimetype"
                + " INNER JOIN document d on d.id = l.new_id"
                + " INNER JOIN tmp_meta t on t.original_id = b.id_publisher and t.type = " + TypeMetadata.PUBLISHER.id
                + " INNER JOIN metadata m ON m.id = t.id"
                + " WHERE m.type = " + TypeMetadata.PUBLISHER.id);

        // Langue
        database.executeUpdate("INSERT INTO metadata(type, name)"
                + " SELECT " + TypeMetadata.LANGUAGE.id + ", b.language"
                + " FROM book b"
                + " WHERE b.language IS NOT NULL"
                + " GROUP BY b.language "
        );

        // Languages have no old table and no tmp_meta entry; the link is found by matching the
        // metadata name to b.language under the LANGUAGE type.
        database.executeUpdate("INSERT OR REPLACE INTO document_metadata(document_id, metadata_id)"
                + " SELECT d.id, m.id"
                + " FROM book b"
                + " INNER JOIN tmp_link l on l.original_id = b.id and l.type = b.mimetype"
                + " INNER JOIN document d on d.id = l.new_id"
                + " INNER JOIN metadata m ON m.name = b.language AND m.type = " + TypeMetadata.LANGUAGE.id
        );

        // Path
        database.executeUpdate("INSERT INTO metadata(type, name)"
                + " SELECT " + TypeMetadata.FOLDER.id + ", b.path"
                + " FROM book b"
                + " GROUP BY b.path "
        );

        // Folders are matched by name in the same way as languages, against the b.path values
        // inserted just above.
        database.executeUpdate("INSERT OR REPLACE INTO document_metadata(document_id, metadata_id)"
                + " SELECT d.id, m.id"
                + " FROM book b"
                + " INNER JOIN tmp_link l on l.original_id = b.id and l.type = b.mimetype"
                + " INNER JOIN document d on d.id = l.new_id"
                + " INNER JOIN metadata m ON m.name = b.path AND m.type = " + TypeMetadata.FOLDER.id
        );

        //Display
        database.executeUpdate("CREATE TEMPORARY TABLE tmp_display (id INTEGER NOT NULL PRIMARY KEY autoincrement,fontSize int(11) NOT NULL,reflow BOOLEAN NOT NULL default 0,autoCrop BOOLEAN NOT NULL default 0,cropPercent float NULL,displayWidth int(11) NULL,displayHeight int(11) NULL,start_pos varchar(64) default NULL)");
        // Keeps the old display_options rows, with their ids, so the table can be dropped and
        // rebuilt; start_position survives only in the position notes created next.
        database.executeUpdate("INSERT OR REPLACE INTO tmp_display (id, fontSize, reflow, autoCrop, cropPercent, displayWidth, displayHeight, start_pos)"
                + " SELECT id, fontSize, is_reflow, autoCrop, cropPercent, displayWidth, displayHeight, start_position FROM display_options "
        );

        // Creates position notes from display options, grouped by document so that each document
        // gets at most one. The note's start_pos comes from the old start_position and
        // fk_display_options points to the old options id.
        database.executeUpdate("INSERT OR REPLACE INTO note (title, hidden, favorite_date, created, last_access,"
                + " kind, content_type, ade_uuid, start_pos, end_pos, highlight_text,"
                + " highlight_color, page_num, content, attachment, background, rating,"
                + " uuid, revision, dirty, fk_document_id, fk_display_options, fk_reply_to)"
                + " SELECT NULL, 0, NULL, date_display, date_display,"
                + " " + AnnotationKind.POSITION.id + ", 0, NULL, start_position, NULL, NULL, NULL,"
                + " 0, NULL, NULL, NULL, NULL,"
                + " NULL, 0, 0, l.new_id, do.id, NULL"
                + " FROM display_options do"
                + " INNER JOIN book b ON b.id = do.id_book"
                + " INNER JOIN tmp_link l on l.original_id = b.id and l.type = b.mimetype"
                + " GROUP BY l.new_id HAVING MAX(do.date_display) "
        );

        // This runs only after the position notes above have read display_options, since those
        // notes need its date_display and start_position.
        database.executeUpdate("DROP TABLE display_options");
        // The new layout drops cropPercent and start position and adds crop areas, viewport, fit
        // mode and style.
        database.executeUpdate("CREATE TABLE display_options"
                + " (id INTEGER NOT NULL PRIMARY KEY autoincrement,"
                + "fontSize int NOT NULL,"
                + "reflow BOOLEAN NOT NULL default 0,"
                + "autoCrop BOOLEAN NOT NULL default 0,"
                + "oddCropArea int default 0,"
                + "evenCropArea int default 0,"
                + "viewport int default NULL,"
                + "fitMode int default 0,"
                + "displayWidth int NULL,"
                + "displayHeight int NULL,"
                + "style text NULL)");

        // Ids are copied from tmp_display, so the fk_display_options values stored in note stay
        // valid; the new crop, viewport and fit columns all start at 0 and style at NULL.
        database.executeUpdate("INSERT OR REPLACE INTO display_options (id, fontSize, reflow, autoCrop, oddCropArea, evenCropArea, viewport, fitMode, displayWidth, displayHeight, style)"
                + " SELECT id, fontSize, reflow, autoCrop, 0, 0, 0, 0, displayWidth, displayHeight, NULL FROM tmp_display "
        );

        // Suppression des tables
        database.executeUpdate("DROP TABLE tmp_link");
        // Temporary helpers go first. The old tables are dropped only after every copy above has
        // read them, and IF EXISTS is used only for tables that may be absent.
        database.executeUpdate("DROP TABLE tmp_meta");
        database.executeUpdate("DROP TABLE book");
        database.executeUpdate("DROP TABLE author");
        database.executeUpdate("DROP TABLE book_author");

        database.executeUpdate("DROP TABLE IF EXISTS tag");
        database.executeUpdate("DROP TABLE IF EXISTS document_tag");
        database.executeUpdate("DROP TABLE publisher");
        database.executeUpdate("DROP TABLE annotation");
        database.executeUpdate("DROP TABLE IF EXISTS collection");
        database.executeUpdate("DROP TABLE IF EXISTS collection_document");
        database.executeUpdate("DROP TABLE notebook");
        database.executeUpdate("DROP TABLE user_dictionnary");
        database.executeUpdate("DROP TABLE IF EXISTS trash_annotation");
    }

    /**
     * Creates the key/value device_metadata table, whose name primary key keeps one row per key,
     * and stores a per-device id drawn from SecureRandom. The long is concatenated into the SQL as
     * a number, into a varchar column.
     */
    public final void migrateToVersion4() {
        logVersion(4);
        database.executeUpdate("CREATE TABLE device_metadata (name varchar(64) PRIMARY KEY,value varchar(64) NOT NULL)");
        // generate a device_uuid
        Random random = new SecureRandom();
        database.executeUpdate("INSERT INTO device_metadata VALUES ('DEVICE_UUID', " + random.nextLong() + ")");
    }

    /**
     * Prefixes folder metadata names with a slash; for example, 'Books/Sci' becomes '/Books/Sci'.
     * Names that already start with '/' are untouched, so a second run changes nothing.
     */
    public final void migrateToVersion5() {
        logVersion(5);
        database.executeUpdate("UPDATE metadata SET name = '/' || name WHERE type = " + TypeMetadata.FOLDER.id + " AND name NOT LIKE '/%'");
    }

    /**
     * Adds the last_ade_sync column to document.
     */
    public final void migrateToVersion6() {
        logVersion(6);
        database.drop("ALTER TABLE document ADD COLUMN last_ade_sync timestamp default NULL");
    }

    /**
     * Links are deleted before the metadata rows themselves, because the subquery finds the links
     * only through metadata rows named '------'.
     */
    public final void migrateToVersion7() {
        logVersion(7);
        database.drop("DELETE FROM document_metadata WHERE metadata_id IN (SELECT id FROM metadata WHERE name = '------')");
        database.drop("DELETE FROM metadata WHERE name = '------'");
    }

    /**
     * Removes bookmark and highlight notes whose start or end position is the literal four-letter
     * text 'null', not SQL NULL.
     */
    public final void migrateToVersion9() {
        logVersion(9);
        database.drop("DELETE FROM note WHERE (start_pos = 'null' OR end_pos = 'null') AND (kind IN (" + AnnotationKind.BOOKMARK.id + ", " + AnnotationKind.HIGHLIGHT.id + ") )");
    }

    /**
     * Rewrites text dates from 2011 in document.last_access and metadata.created as millisecond
     * numbers through convertDateColumn.
     */
    public final void migrateToVersion10() {
        logVersion(10);
        // Conversion des dates texte de l'annee 2011 en timestamps
        convertDateColumn("document", "last_access");
        convertDateColumn("metadata", "created");
    }

    /**
     * Runs the same delete of bookmark and highlight notes with a literal 'null' position as
     * version 9.
     */
    public final void migrateToVersion11() {
        logVersion(11);
        database.drop("DELETE FROM note WHERE (start_pos = 'null' OR end_pos = 'null') AND (kind IN (" + AnnotationKind.BOOKMARK.id + ", " + AnnotationKind.HIGHLIGHT.id + ") )");
    }

    /**
     * Adds an integer state column, default 0, to both metadata tables.
     */
    public final void migrateToVersion12() {
        logVersion(12);
        database.drop("ALTER TABLE metadata ADD COLUMN state int(11) default 0");
        database.drop("ALTER TABLE note_metadata ADD COLUMN state int(11) default 0");
    }

    /**
     * Creates the table of OPDS catalog entries with a title, a uri, a category, an editable flag
     * and sync columns.
     */
    public final void migrateToVersion13() {
        logVersion(13);
        database.executeUpdate("CREATE TABLE IF NOT EXISTS opds ("
                + "id INTEGER NOT NULL PRIMARY KEY autoincrement,"
                + " title varchar(255) DEFAULT NULL,"
                + " uri text,"
                + "category int(11) NOT NULL,"
                + " editable BOOLEAN NOT NULL,"
                + " created TIMESTAMP NOT NULL,"
                + "last_access TIMESTAMP NOT NULL,"
                + " uuid int(11) default 0,"
                + " revision int(11) default 0"
                + ")");
    }

    /**
     * Issues the same state column additions as version 12.
     */
    public final void migrateToVersion14() {
        logVersion(14);

        database.drop("ALTER TABLE metadata ADD COLUMN state int(11) default 0");
        database.drop("ALTER TABLE note_metadata ADD COLUMN state int(11) default 0");
    }

    /**
     * Rows marked editable become CATALOG; the others keep the STORE default of the added column.
     */
    public final void migrateToVersion16() {
        logVersion(16);

        database.drop("ALTER TABLE opds ADD COLUMN category int(11) NOT NULL default " + OpdsType.STORE.id);
        database.executeUpdate("UPDATE opds SET category = " + OpdsType.CATALOG.id + " WHERE editable = 1");
    }

    /**
     * OR REPLACE makes this set the counter to 0 whether or not the row already exists.
     */
    public final void migrateToVersion17() {
        logVersion(17);

        database.executeUpdate("INSERT OR REPLACE INTO device_metadata VALUES ('SYNC_LAST_UPDATE_COUNT', 0)");
    }

    /**
     * Adds one FORMAT metadata row per distinct document mimetype and links each document to it.
     * The created value is the current epoch milliseconds at migration time, written into the SQL
     * text.
     */
    public final void migrateToVersion18() {
        logVersion(18);

        database.drop("INSERT OR REPLACE INTO metadata(type, name, created)"
                + " SELECT " + TypeMetadata.FORMAT.id + ", d.mimetype, " + new Date().getTime() +
                " FROM document d" +
                " GROUP BY mimetype "
        );

        // Links are matched by mimetype name under the FORMAT type, so every document whose
        // mimetype got a row is linked.
        database.drop("INSERT OR REPLACE INTO document_metadata(document_id, metadata_id)"
                + " SELECT d.id, m.id"
                + " FROM document d"
                + " INNER JOIN metadata m ON m.name = d.mimetype AND m.type = " + TypeMetadata.FORMAT.id
        );

        // Removes link rows whose document or metadata no longer exists, on both sides of the join
        // table.
        database.executeUpdate("DELETE FROM document_metadata WHERE document_id NOT IN(SELECT id FROM document)");
        database.executeUpdate("DELETE FROM document_metadata WHERE metadata_id NOT IN(SELECT id FROM metadata)");
    }

    /**
     * Merges documents that share a folder and a filename, keeping the one with the highest id.
     * The query returns every folder-linked document whose filename appears more than once within
     * a folder. Rows are then grouped in Java by folder name plus filename, so a group with a
     * single id deletes nothing.
     */
    public final void migrateToVersion19() {
        logVersion(19);

        DatabaseSession.Cursor2 c = database.prepare("select d.id, m.name, d.filename from document d" +
                " inner join document_metadata dm on dm.document_id = d.id" +
                " inner join metadata m on m.id = dm.metadata_id" +
                " where m.type = " + TypeMetadata.FOLDER.id + " and d.filename in (select d2.filename from document d2" +
                " inner join document_metadata dm on dm.document_id = d2.id" +
                " inner join metadata m on m.id = dm.metadata_id" +
                " where m.type = " + TypeMetadata.FOLDER.id +
                " group by d2.filename, m.name having count(d2.filename) > 1)" +
                " order by m.name, d.filename", new String[0]
        );
        // The cursor is positioned on its first row and then stepped exactly getCount times, so an
        // empty result runs the loop zero times.
        c.moveToFirst();
        // Holds several ids under one key; get returns a collection, which is then sorted in a
        // TreeSet.
        ActionMap<String, Integer> documentIdByPath = ActionMap.create();
        final int count = c.getCount();
        for (int i = 0; i < count; i++) {
            int documentId = c.getInt(0);

            String folder = c.getString(1);
            String filename = c.getString(2);

            // The key joins folder and filename with no separator; for example, '/Books' and
            // 'a.epub' give '/Booksa.epub'.
            documentIdByPath.put(folder + filename, documentId);

            c.moveToNext();
        }

        c.close();

        for (String path : documentIdByPath.keys()) {
            SortedSet<Integer> documentIds = new TreeSet<>(documentIdByPath.get(path));
            // The highest id wins. Example: ids 12, 30 and 45 share a path, so 45 is kept and 12
            // and 30 are merged into it.
            Integer keepedDocumentId = documentIds.last();

            for (Integer deletedDocumentId : documentIds) {
                if (!deletedDocumentId.equals(keepedDocumentId)) {
                    // A merged document's position notes are dropped rather than moved, so the
                    // kept document keeps only its own reading position.
                    database.executeUpdate("DELETE FROM note WHERE kind = " + AnnotationKind.POSITION.id + " AND fk_document_id = " + deletedDocumentId);

                    // All other notes, such as highlights and bookmarks, move to the kept document
                    // before their old document row is deleted.
                    database.executeUpdate("UPDATE note SET fk_document_id = " + keepedDocumentId + " where fk_document_id = " + deletedDocumentId);

                    database.executeUpdate("DELETE FROM document_metadata WHERE document_id = " + deletedDocumentId);

                    database.executeUpdate("DELETE FROM document WHERE id = " + deletedDocumentId);
                }
            }
        }

        // Clears display options that no note points to any more, including those of the position
        // notes deleted above.
        database.executeUpdate("DELETE FROM display_options WHERE id NOT IN(SELECT DISTINCT fk_display_options FROM note)");
    }

    public final void migrateToVersion20() {
        logVersion(20);

        // New documents default to the LOCAL sync state.
        database.drop("ALTER TABLE document ADD COLUMN state int(11) NOT NULL default " + SynchroState.LOCAL.id);

        // Notes still marked with the old text state DELETED are removed before every remaining
        // state is overwritten with the numeric LOCAL id; otherwise they would come back as live
        // local notes.
        database.executeUpdate("DELETE FROM note WHERE state = 'DELETED'");
        database.executeUpdate("UPDATE note SET state = " + SynchroState.LOCAL.id);
        database.executeUpdate("UPDATE metadata SET state = " + SynchroState.LOCAL.id);
        database.executeUpdate("UPDATE note_metadata SET state = " + SynchroState.LOCAL.id);

        // Both link tables get an action column that defaults to NOP.
        database.drop("ALTER TABLE document_metadata ADD COLUMN action int(11) NOT NULL default " + SynchroAction.NOP.id);

        database.drop("ALTER TABLE note_metadata_link ADD COLUMN action int(11) NOT NULL default " + SynchroAction.NOP.id);
    }

    public final void migrateToVersion21() {
        logVersion(21);

        // Recreation de la table document sans les colonnes mimetype, type, extensions et dirty
        database.executeUpdate("ALTER TABLE document RENAME TO tmp_doc");
        database.executeUpdate("CREATE TABLE IF NOT EXISTS document (" + "id INTEGER NOT NULL PRIMARY KEY autoincrement,"
                + "title varchar(255) DEFAULT NULL,"
                + "size int(11) DEFAULT NULL,"
                + "hidden BOOLEAN NOT NULL,"
                + "favorite_date TIMESTAMP NULL,"
                + "created TIMESTAMP NOT NULL,"
                + "last_access TIMESTAMP NOT NULL,"
                + "last_ade_sync TIMESTAMP default NULL,"
                + " publishing_date TIMESTAMP default NULL,"
                + "filename varchar(255) default NULL,"
                + " original_uri text,"
                + " local_uri text,"
                + "protection text default NULL,"
                + " summary text default NULL,"
                + "expiration_date TIMESTAMP default NULL,"
                + " nb_pages int(32) default 0,"
                + "last_read_page int(32)  default 0,"
                + " rating int(4) default 0,"
                + " uuid int(11) default 0,"
                + "revision int(11) default 0,"
                + " md5 varchar(32) default NULL,"
                + "state int(11) NOT NULL default " + SynchroState.LOCAL.id + ")");
        // Ids are copied explicitly, so note, document_metadata and synchro references still match
        // after the rebuild.
        database.executeUpdate("INSERT OR REPLACE INTO document (id, title, size, hidden, favorite_date, created, last_access, last_ade_sync, publishing_date,"
                + " filename, original_uri, local_uri, protection, summary, expiration_date, nb_pages, last_read_page, rating, uuid, revision, md5, state)"
                + " SELECT id, title, size, hidden, favorite_date, created, last_access, last_ade_sync, publishing_date,"
                + " filename, original_uri, local_uri, protection, summary, expiration_date, nb_pages, last_read_page, rating, uuid, revision, md5, state"
                + " FROM tmp_doc ");
        database.executeUpdate("DROP TABLE tmp_doc");
    }

    public final void migrateToVersion22() {
        logVersion(22);
        // Creates the synchro bookkeeping table: it pairs a local row id and a type with a remote
        // uuid, a revision and a pending action.
        database.executeUpdate("CREATE TABLE IF NOT EXISTS synchro ("
                + "id INTEGER NOT NULL PRIMARY KEY autoincrement,"
                + "uuid int(11) default NULL,"
                + "local_id int(11) NOT NULL,"
                + "target_local_id int(11) default NULL,"
                + "type int(11) NOT NULL,"
                + "revision int(11) default 0,"
                + "action int(11) NOT NULL"
                + ")");
    }

    public final void migrateToVersion23() {
        logVersion(23);

        // Removes note links whose note or note metadata is gone; at this version the links have
        // no foreign key cascade.
        database.executeUpdate("DELETE FROM note_metadata_link WHERE document_id NOT IN(SELECT id FROM note)");
        database.executeUpdate("DELETE FROM note_metadata_link WHERE metadata_id NOT IN(SELECT id FROM note_metadata)");
    }

    public final void migrateToVersion24() {
        logVersion(24);

        // nettoyage des url de moteur de recherche afin de permettre la localisation des moteurs
        database.executeUpdate("UPDATE dictionary SET filepath = 'http://www.google.com/search?q=define:{0}&hl={1}' WHERE filepath = 'http://www.google.com/search?q=define:{0}'");
        database.executeUpdate("UPDATE dictionary SET filepath = 'http://{1}.wikipedia.org/wiki/{0}' WHERE filepath = 'http://www.wikipedia.org/wiki/{0}'");
        database.executeUpdate("UPDATE dictionary SET filepath = 'http://{1}.wiktionary.org/wiki/{0}' WHERE filepath = 'http://www.wiktionary.org/wiki/{0}'");
    }

    public final void migrateToVersion25() {
        logVersion(25);

        // suppression des métadata vides
        database.executeUpdate("DELETE FROM metadata WHERE trim(name) LIKE ''");
        database.executeUpdate("DELETE FROM document_metadata WHERE document_id NOT IN(SELECT id FROM document)");
        database.executeUpdate("DELETE FROM document_metadata WHERE metadata_id NOT IN(SELECT id FROM metadata)");

        database.executeUpdate("DELETE FROM note_metadata WHERE trim(name) LIKE ''");
        database.executeUpdate("DELETE FROM note_metadata_link WHERE document_id NOT IN(SELECT id FROM note)");
        database.executeUpdate("DELETE FROM note_metadata_link WHERE metadata_id NOT IN(SELECT id FROM note_metadata)");
    }

    public final void migrateToVersion26() {
        logVersion(26);

        // Adds a uuid column, default 0, to both link tables.
        database.drop("ALTER TABLE document_metadata ADD COLUMN uuid int(11) NOT NULL DEFAULT 0");
        database.drop("ALTER TABLE note_metadata_link ADD COLUMN uuid int(11) NOT NULL DEFAULT 0");
    }

    public final void migrateToVersion27() {
        logVersion(27);

        // The unique constraint with ON CONFLICT REPLACE keeps one row per object uuid and type; a
        // second insert for the same pair overwrites the first.
        database.executeUpdate("CREATE TABLE IF NOT EXISTS synchro_file ("
                + "id INTEGER NOT NULL PRIMARY KEY autoincrement,"
                + "object_uuid int(11) default NULL,"
                + " type int(11) NOT NULL,"
                + " direction int(11) default 0,"
                + " CONSTRAINT unique_uuid UNIQUE (object_uuid, type) ON CONFLICT REPLACE"
                + ")");
    }

    public final void migrateToVersion29() {
        logVersion(29);

        // fusion des metadata en double, sans tenir compte de la casse
        mergeDuplicateMetadata("metadata", "document_metadata");
        mergeDuplicateMetadata("note_metadata", "note_metadata_link");
    }

    public final void migrateToVersion33() {
        logVersion(33);

        // Adds a revision column, default 0, to synchro_file.
        database.drop("ALTER TABLE synchro_file ADD COLUMN revision int(11) default 0");
    }

    public final void migrateToVersion35() {
        logVersion(35);

        // Runs the case-insensitive merge of version 29 again on both metadata tables.
        mergeDuplicateMetadata("metadata", "document_metadata");
        mergeDuplicateMetadata("note_metadata", "note_metadata_link");
    }

    public final void migrateToVersion37() {
        logVersion(37);

        // suppression des dictionnaires mnodict avec - qui existent aussi avec _
        DatabaseSession.Cursor2 cursor = database.prepare("SELECT id, filepath FROM dictionary", new String[0]);
        cursor.moveToFirst();
        List<Pair2<Integer, String>> dashedDictionaries = new ArrayList<Pair2<Integer, String>>();
        List<Pair2<Integer, String>> underscoredDictionaries = new ArrayList<Pair2<Integer, String>>();
        final int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            int dicoId = cursor.getInt(0);
            String filepath = cursor.getString(1);
            if (filepath.endsWith("mnodict")) {
                if (filepath.contains("_")) {
                    underscoredDictionaries.add(Pair2.of(dicoId, filepath));
                } else if (filepath.contains("-")) {
                    dashedDictionaries.add(Pair2.of(dicoId, filepath));
                }
            }
            cursor.moveToNext();
        }
        cursor.close();

        for (Pair2<Integer, String> p : dashedDictionaries) {
            // Example: 'fr-en.mnodict' maps to 'fr_en.mnodict'. If that underscored path exists,
            // the dashed row is deleted and the inner loop stops at the first match.
            String underscoredPath = p.second.replace('-', '_');
            for (Pair2<Integer, String> u : underscoredDictionaries) {
                if (u.second.equals(underscoredPath)) {
                    database.execute("DELETE FROM dictionary WHERE id = ?1", new Object[]{p.first});
                    break;
                }
            }
        }
    }

    public final void migrateToVersion39() {
        logVersion(39);

        // Creates the cloud_token table, which stores an account uuid and name, a key and an
        // expiration. Its unique constraint keeps one token per account, and a new insert replaces
        // the old one.
        database.executeUpdate("CREATE TABLE IF NOT EXISTS cloud_token ("
                + "id INTEGER NOT NULL PRIMARY KEY autoincrement,"
                + " account_uuid INTEGER,"
                + " account_name varchar(255) DEFAULT NULL,"
                + " key varchar(255),"
                + " expiration TIMESTAMP,"
                + " CONSTRAINT unique_uuid UNIQUE (account_uuid) ON CONFLICT REPLACE"
                + ")");
    }

    public final void migrateToVersion40() {
        logVersion(40);

        // INSERT OR IGNORE sets the default only when the key is missing, so a value the user
        // already chose is kept.
        database.execute("INSERT OR IGNORE INTO pref_default (key, value) VALUES ('readerAdeSync', ?1)", new Object[]{true});
    }

    public final void migrateToVersion41() {
        logVersion(41);
        // Adds a nullable blob column highlight_boxes to note; version 75 later resets it to NULL
        // for every note.
        database.drop("ALTER TABLE note ADD COLUMN highlight_boxes blob default NULL");
    }

    public final void migrateToVersion44() {
        logVersion(44);

        // Creates the first share table; versions 52 and 57 replace it, and version 67 replaces
        // share with book_sharing.
        database.executeUpdate("CREATE TABLE IF NOT EXISTS share ( "
                + "id INTEGER NOT NULL PRIMARY KEY autoincrement, "
                + "userId int(11) default NULL, "
                + "email varchar(255) NOT NULL, "
                + "userName varchar(255) default NULL, "
                + "userBookId int(11) default NULL, "
                + "userBookTitle varchar(255) default NULL, "
                + "myBookUuid int(11) default NULL, "
                + "uniqueBookId int(11) NOT NULL, "
                + "relation int(11), "
                + "currentUSN int(11)"
                + ")");
    }

    public final void migrateToVersion45() {
        logVersion(45);
        // Adds a nullable integer owner column to note.
        database.drop("ALTER TABLE note ADD COLUMN owner int default NULL");
    }

    public final void migrateToVersion46() {
        logVersion(46);

        // Adds a nullable blob column sharingUserIds to display_options.
        database.drop("ALTER TABLE display_options ADD COLUMN sharingUserIds blob default NULL");
    }

    public final void migrateToVersion47() {
        logVersion(47);

        // Finds, for each document with more than one kind 2 note, the note or notes with the
        // latest last_edit. Example: document 9 with kind 2 notes edited at 100 and 250 returns
        // only the note edited at 250.
        DatabaseSession.Cursor2 cursor = database.prepare(
                "SELECT n.id, n.fk_document_id, n.uuid FROM note n "
                        + "INNER JOIN (SELECT fk_document_id as id, MAX(last_edit) as last_edit FROM note "
                        + "WHERE kind = 2 "
                        + "GROUP BY fk_document_id HAVING count(*)  > 1) documents "
                        + "ON n.fk_document_id = documents.id AND n.last_edit = documents.last_edit", new String[0]);
        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {
            int activeNoteId = cursor.getInt(0);
            int fkDocumentId = cursor.getInt(1);
            int noteUuid = cursor.getInt(2);

            // on supprime les synchro des notes qui vont etre supprimees
            database.execute("DELETE FROM synchro WHERE type = ?1 AND uuid = ?2 AND local_id != ?3", SynchroType.ANNOTATION.id, noteUuid, activeNoteId);

            // on supprime les notes en double
            database.execute("DELETE FROM note WHERE kind = 2 AND fk_document_id = ?1 AND id != ?2", fkDocumentId, activeNoteId);

            cursor.moveToNext();
        }
        cursor.close();
    }

    public final void migrateToVersion48() {
        logVersion(48);
        database.drop("ALTER TABLE document ADD COLUMN isbn varchar(32) default NULL");
    }

    public final void migrateToVersion49() {
        logVersion(49);
        database.drop("ALTER TABLE note ADD COLUMN highlight_style int default 0");
    }

    public void migrateToVersion50() {
        // Performs no schema change at this version; the method is not final, so a subclass can
        // add its own statements here.
        logVersion(50);
    }

    public final void migrateToVersion51() {
        logVersion(51);
        // Adds a nullable text column exclude_keys to opds.
        database.drop("ALTER TABLE opds ADD COLUMN exclude_keys text DEFAULT NULL");
    }

    public final void migrateToVersion52() {
        logVersion(52);

        // Replaces the version 44 share table with a new layout keyed by sharing user ids, and
        // adds the sharing_user table that those ids refer to.
        database.drop("DROP TABLE share");
        database.drop("CREATE TABLE IF NOT EXISTS sharing_user ("
                + "id INTEGER NOT NULL PRIMARY KEY autoincrement, "
                + "uuid INTEGER NOT NULL, "
                + "pseudo varchar(255) NOT NULL, "
                + "email varchar(255) NOT NULL, "
                + "fullName varchar(255) DEFAULT NULL, "
                + "pictureUpdate TIMESTAMP DEFAULT NULL, "
                + "updateCount int(11), "
                + "isGroup BOOLEAN NOT NULL default 0"
                + ")");
        database.drop("CREATE TABLE IF NOT EXISTS share ("
                + "id INTEGER NOT NULL PRIMARY KEY autoincrement, "
                + "shared_by int(11) NOT NULL, "
                + "shared_to int(11) DEFAULT NULL, "
                + "shared_to_email varchar(255) NOT NULL, "
                + "unique_book_id int(11) NOT NULL, "
                + "original_uuid int(11) NOT NULL, "
                + "copy_uuid int(11) DEFAULT NULL, "
                + "synchro_type int(11) NOT NULL, "
                + "revision int(11) NOT NULL, "
                + "relation int(11) NOT NULL"
                + ")");
    }

    public void migrateToVersion55() {
        logVersion(55);

        // on vide les eventuels sync de discussions
        database.drop("DELETE FROM synchro WHERE type IN(7, 8)");

        database.drop("DROP TABLE discussion");
        database.drop("DROP TABLE comment");
        database.drop("ALTER TABLE synchro ADD COLUMN owner_uuid int DEFAULT NULL");

        database.drop("CREATE TABLE IF NOT EXISTS discussion ("
                + "id INTEGER NOT NULL PRIMARY KEY autoincrement, "
                + "documentId int NOT NULL, "
                + "documentType int NOT NULL, "
                + "notify BOOLEAN NOT NULL, "
                + "private BOOLEAN NOT NULL, "
                + "mark int default NULL, " // optionnel
                + "created TIMESTAMP default CURRENT_TIMESTAMP, "
                + "updated TIMESTAMP default CURRENT_TIMESTAMP,"
                + "uuid int(11) NOT NULL, "
                + "revision int(11) default 0, "
                + "state int(11) default 0"
                + ")"
        );

        database.drop("CREATE TABLE IF NOT EXISTS comment ("
                + "id INTEGER NOT NULL PRIMARY KEY autoincrement, "
                + "type int NOT NULL, "
                + "documentId int NOT NULL, "
                + "documentType int NOT NULL, "
                + "discussionId int NOT NULL, "
                + "answerToId int default NULL, "
                + "authorUuid int default NULL, "
                + "htmlContent TEXT NOT NULL,"
                + "created TIMESTAMP default CURRENT_TIMESTAMP, "
                + "updated TIMESTAMP default CURRENT_TIMESTAMP, "
                + "mark int default NULL, "  // optionnel
                + "uuid int(11) default NULL, "
                + "revision int(11) default 0, "
                + "state int(11) default 0"
                + ")"
        );

        // Assigne le owner_uuid aux synchro existants
        DatabaseSession.Cursor2 c = database.prepare("SELECT value FROM pref_default WHERE key = 'cloudAccountUuid'", new String[0]);
        c.moveToFirst();
        int count = c.getCount();
        if (count == 1) {
            int cloudUuid = Integer.parseInt(c.getString(0));
            database.execute("UPDATE synchro SET owner_uuid = ?1 WHERE owner_uuid IS NULL", cloudUuid);
        }
        c.close();
    }

    public void migrateToVersion56() {
        logVersion(56);

        // encodage des chemins des preferences syncFolder et rootPaths
        PathEncoder.Encoder pathEncoder = PathEncoder.MetadataFolder;
        String syncFolder = getPreference("syncFolder");
        if (syncFolder != null) insertPreference("syncFolder", pathEncoder.encode(syncFolder));

        String rootFolder = getPreference("rootPaths");
        if (rootFolder != null) {
            // Example: 'a::b' splits into 'a' and 'b'. Each part is encoded, the parts are joined
            // with '::', and the joined string is encoded once more before it is stored.
            String[] paths = rootFolder.split("::");
            for (int i = 0; i < paths.length; i++) {
                paths[i] = pathEncoder.encode(paths[i]);
            }
            insertPreference("rootPaths", pathEncoder.encode(StringUtils.join(paths, "::")));
        }
    }

    public final void migrateToVersion57() {
        logVersion(57);

        // Drops and recreates sharing_user and share with the same layouts as version 52, so both
        // tables start empty.
        database.drop("DROP TABLE sharing_user");
        database.drop("DROP TABLE share");
        database.drop("CREATE TABLE IF NOT EXISTS sharing_user ("
                + "id INTEGER NOT NULL PRIMARY KEY autoincrement, "
                + "uuid INTEGER NOT NULL, "
                + "pseudo varchar(255) NOT NULL, "
                + "email varchar(255) NOT NULL, "
                + "fullName varchar(255) DEFAULT NULL, "
                + "pictureUpdate TIMESTAMP DEFAULT NULL, "
                + "updateCount int(11), "
                + "isGroup BOOLEAN NOT NULL default 0"
                + ")");
        database.drop("CREATE TABLE IF NOT EXISTS share ("
                + "id INTEGER NOT NULL PRIMARY KEY autoincrement, "
                + "shared_by int(11) NOT NULL, "
                + "shared_to int(11) DEFAULT NULL, "
                + "shared_to_email varchar(255) NOT NULL, "
                + "unique_book_id int(11) NOT NULL, "
                + "original_uuid int(11) NOT NULL, "
                + "copy_uuid int(11) DEFAULT NULL, "
                + "synchro_type int(11) NOT NULL, "
                + "revision int(11) NOT NULL, "
                + "relation int(11) NOT NULL"
                + ")");
    }

    public final void migrateToVersion58() {
        logVersion(58);
        // Adds a hasAvatar flag, default 0, to sharing_user.
        database.drop("ALTER TABLE sharing_user ADD COLUMN hasAvatar BOOLEAN NOT NULL default 0");
    }

    public final void migrateToVersion59() {
        logVersion(59);
        // suppression des discussions sans commentaire
        DatabaseSession.Cursor2 c = database.prepare("SELECT id, uuid FROM discussion WHERE id NOT IN(SELECT c.discussionId from comment c)", new String[0]);
        c.moveToFirst();
        for (int i = 0; i < c.getCount(); i++) {
            int localId = c.getInt(0);
            int uuid = c.getInt(1);

            // The sync row is switched to DELETE_EVERYWHERE_WITHOUT_DEPS before the local
            // discussion is deleted, while its local id and uuid are still in hand to find that
            // row.
            database.execute("UPDATE synchro set " + "action = ?1 WHERE local_id = ?2 AND uuid = ?3 AND type = ?4", SynchroAction.DELETE_EVERYWHERE_WITHOUT_DEPS.id, localId, uuid, SynchroType.DISCUSSION.id);
            database.execute("DELETE FROM discussion WHERE id = ?1", new Object[]{localId});

            c.moveToNext();
        }
        c.close();
    }

    public final void migrateToVersion60() {
        logVersion(60);

        // Adds a DRM type, default 0, and a download URL to document.
        database.drop("ALTER TABLE document ADD COLUMN drm int(32) default 0");
        database.drop("ALTER TABLE document ADD COLUMN download_from_bookstore_url varchar(255) default NULL");
    }

    public final void migrateToVersion61() {
        logVersion(61);

        // Creates the store table and gives document a nullable fk_store_id that points to it.
        database.drop("CREATE TABLE IF NOT EXISTS store ("
                + "id INTEGER NOT NULL PRIMARY KEY autoincrement, "
                + "name varchar(255) NOT NULL,"
                + "url varchar(255) default NULL, "
                + "uuid int(11) default NULL"
                + ")");
        database.drop("ALTER TABLE document ADD COLUMN fk_store_id int(32) default NULL");
    }

    public final void migrateToVersion62() {
        logVersion(62);
        database.drop("ALTER TABLE document ADD COLUMN has_copyright BOOLEAN NOT NULL default 0");
    }

    public final void migrateToVersion63() {
        logVersion(63);
        // Adds a nullable adept_id column to document.
        database.drop("ALTER TABLE document ADD COLUMN adept_id varchar(255) default NULL");
    }

    public final void migrateToVersion64() {
        logVersion(64);
        // Adds two nullable text columns, file_identifier and file_metadata, to document.
        database.drop("ALTER TABLE document ADD COLUMN file_identifier varchar(255) default NULL");
        database.drop("ALTER TABLE document ADD COLUMN file_metadata varchar(255) default NULL");
    }

    public final void migrateToVersion65() {
        logVersion(65);
        // Creates the user-to-group relation table with a role; version 66 replaces it with
        // directed from and to user columns.
        database.drop("CREATE TABLE IF NOT EXISTS sharing_relation ("
                + "user_id int(11) NOT NULL,"
                + " group_id int(11) NOT NULL,"
                + " role int(11) NOT NULL default 1,"
                + " PRIMARY KEY (user_id, group_id, role),"
                + "FOREIGN KEY (user_id) REFERENCES sharing_user (id),"
                + "FOREIGN KEY (group_id) REFERENCES sharing_user (id)"
                + ")");
    }

    public final void migrateToVersion66() {
        logVersion(66);

        // Drops the relation table and creates it again with user_from_id and user_to_id, both
        // referring to sharing_user.
        database.drop("DROP TABLE sharing_relation");
        database.drop("CREATE TABLE IF NOT EXISTS sharing_relation ("
                + "user_from_id int(11) NOT NULL,"
                + " user_to_id int(11) NOT NULL,"
                + " role int(11) NOT NULL default 1,"
                + " PRIMARY KEY (user_from_id, user_to_id, role),"
                + "FOREIGN KEY (user_from_id) REFERENCES sharing_user (id),"
                + "FOREIGN KEY (user_to_id) REFERENCES sharing_user (id)"
                + ")");
    }


    public final void migrateToVersion67() {
        logVersion(67);

        // Replaces share with book_sharing, which adds its own uuid column and otherwise holds the
        // same fields.
        database.drop("DROP TABLE share");
        database.drop("CREATE TABLE IF NOT EXISTS book_sharing ("
                + "id INTEGER NOT NULL PRIMARY KEY autoincrement, "
                + "uuid INTEGER NOT NULL, "
                + "shared_by int(11) NOT NULL, "
                + "shared_to int(11) DEFAULT NULL, "
                + "shared_to_email varchar(255) NOT NULL, "
                + "original_uuid int(11) NOT NULL, "
                + "copy_uuid int(11) DEFAULT NULL, "
                + "unique_book_id int(11) NOT NULL, "
                + "synchro_type int(11) NOT NULL, "
                + "revision int(11) NOT NULL, "
                + "relation int(11) NOT NULL"
                + ")");
    }

    public final void migrateToVersion68() {
        logVersion(68);
        // Indexes both columns of each link table, so lookups by metadata id and by document id do
        // not scan the whole table. CREATE INDEX is used without IF NOT EXISTS.
        database.executeUpdate("CREATE INDEX note_metadata_id_idx ON note_metadata_link(metadata_id)");
        database.executeUpdate("CREATE INDEX note_document_id_idx ON note_metadata_link(document_id)");
        database.executeUpdate("CREATE INDEX book_metadata_id_idx ON document_metadata(metadata_id)");
        database.executeUpdate("CREATE INDEX book_document_id_idx ON document_metadata(document_id)");
    }

    public final void migrateToVersion69() {
        logVersion(69);
        // Adds a recommendation flag, default 0, to document.
        database.drop("ALTER TABLE document ADD COLUMN recommendation BOOLEAN NOT NULL default 0");
    }

    public final void migrateToVersion70() {
        logVersion(70);
        // Adds a returnable flag, default 0, and a nullable fulfillment_id to document.
        database.drop("ALTER TABLE document ADD COLUMN returnable BOOLEAN NOT NULL default 0");
        database.drop("ALTER TABLE document ADD COLUMN fulfillment_id varchar(255) default NULL");
    }

    public final void migrateToVersion71() {
        logVersion(71);
        // Adds a nullable ref_in_store column to document.
        database.drop("ALTER TABLE document " + "ADD COLUMN ref_in_store varchar(255) default NULL");
    }

    public final void migrateToVersion73() {
        logVersion(73);
        // Adds reader_sdk, default 0, to both document and note.
        database.drop("ALTER TABLE document ADD COLUMN reader_sdk int(11) default 0");
        database.drop("ALTER TABLE note ADD COLUMN reader_sdk int(11) default 0");
    }

    // Reset des highlightBoxes
    public final void migrateToVersion75() {
        logVersion(75);
        // Clears every stored highlight box, so none of the old values remain in note.
        database.drop("UPDATE note SET highlight_boxes = NULL");
    }

    public final void migrateToVersion76() {
        logVersion(76);
        // Adds an image_url text column to opds.
        database.drop("ALTER TABLE opds ADD COLUMN image_url text");
    }

    public final void migrateToVersion77() {
        logVersion(77);
        // Adds a nullable subtitle column to opds.
        database.drop("ALTER TABLE opds ADD COLUMN subtitle varchar(255) DEFAULT NULL");
    }

    public final void migrateToVersion78() {
        logVersion(78);
        // The values are converted while the key still has its old name, because these updates
        // match on syncAutoPosition. ALWAYS and WIFI_ONLY become 'true' and NEVER becomes 'false',
        // and only then is the key renamed.
        database.drop("UPDATE pref_default SET value = 'true' WHERE key = 'syncAutoPosition' AND (value = 'ALWAYS' OR value = 'WIFI_ONLY')");
        database.drop("UPDATE pref_default SET value = 'false' WHERE key = 'syncAutoPosition' AND value = 'NEVER'");
        database.drop("UPDATE pref_default SET key = 'syncLastPageReadPosition' WHERE key = 'syncAutoPosition'");
    }

    public final void migrateToVersion79() {
        logVersion(79);
        // Sets the sync counter back to 0 with the same statement as version 17.
        database.executeUpdate("INSERT OR REPLACE INTO device_metadata VALUES ('SYNC_LAST_UPDATE_COUNT', 0)");
    }

    public final void migrateToVersion80() {
        logVersion(80);
        // Adds a nullable folder column to document.
        database.drop("ALTER TABLE document ADD COLUMN folder varchar(255) default NULL");
    }

    public final void migrateToVersion81() {
        logVersion(81);
        // Adds a nullable view column to display_options.
        database.drop("ALTER TABLE display_options ADD COLUMN view varchar(255) default NULL");
    }

    public final void migrateToVersion83() {
        logVersion(83);
        // Adds a permissions integer, default 0, to document.
        database.drop("ALTER TABLE document ADD COLUMN permissions INT NOT NULL default 0");
    }

    public final void migrateToVersion84() {
        logVersion(84);
        // Adds a nullable drm_account column to document.
        database.drop("ALTER TABLE document ADD COLUMN drm_account varchar(255) default NULL");
    }

    public final void migrateToVersion85() {
        logVersion(85);
        // Drops the synchro_file table created in version 27.
        database.drop("DROP TABLE synchro_file");
    }

    public final void migrateToVersion86() {
        logVersion(86);
        // Adds a nullable drm_secondary_id column to document.
        database.drop("ALTER TABLE document ADD COLUMN drm_secondary_id varchar(255) default NULL");
    }

    public final void migrateToVersion87() {
        logVersion(87);
        // Adds a nullable drm_vendor column to document.
        database.drop("ALTER TABLE document ADD COLUMN drm_vendor varchar(255) default NULL");
    }

    public final void migrateToVersion91() {
        logVersion(91);
        // Adds two logo URLs, a description and a logo_in_bookshelf flag to store.
        database.drop("ALTER TABLE store ADD COLUMN logo_url varchar(512) default NULL");
        database.drop("ALTER TABLE store ADD COLUMN logo_url_dark_bg varchar(512) default NULL");
        database.drop("ALTER TABLE store ADD COLUMN description text default NULL");
        database.drop("ALTER TABLE store ADD COLUMN logo_in_bookshelf BOOLEAN NOT NULL default 0");
    }

    public final void migrateToVersion92() {
        logVersion(92);
        // Each DRM account row belongs to one store through store_id and holds the vendor, the
        // user name and the license ids for that store.
        database.drop("CREATE TABLE IF NOT EXISTS store_drm_account ("
                + "id INTEGER NOT NULL PRIMARY KEY autoincrement, "
                + "drm int(11) NOT NULL, "
                + "drm_vendor varchar(255) default NULL, "
                + "username varchar(255) default NULL, "
                + "drm_license_ids text, "
                + "store_id int(11) NOT NULL, "
                + "FOREIGN KEY (store_id) REFERENCES store (id))");
    }

    public final void migrateToVersion93() {
        logVersion(93);
        // Adds a priority, default 0, and a nullable store_id to opds, then a foreign key
        // constraint linking store_id to store.
        database.drop("ALTER TABLE opds ADD COLUMN priority int(11) NOT NULL default 0"); // priority of opds catalog/store in bookstore
        database.drop("ALTER TABLE opds ADD COLUMN store_id int(11) default NULL"); // link with store
        database.drop("ALTER TABLE opds ADD CONSTRAINT fk_store_id FOREIGN KEY (store_id) REFERENCES store (id)");
    }

    public final void migrateToVersion94() {
        logVersion(94);
        // Adds a hidden flag, default 0, to opds.
        database.drop("ALTER TABLE opds ADD COLUMN hidden BOOLEAN NOT NULL default 0"); // hide store
    }

    /**
     * The four lifecycle hooks are empty here; subclasses may override them.
     */
    public void onPrepare() {
    }

    public void onReset() {
    }

    public void onComplete() {
    }

    public void onRelease() {
    }

    private String getPreference(String name) {
        Log.i("DbMigrations", "Get preference " + name);
        // Returns the stored value only when exactly one row matches; with zero rows the result is
        // null.
        DatabaseSession.Cursor2 c = database.prepare("SELECT value FROM pref_default WHERE key = ?1", new String[]{name});
        c.moveToFirst();

        int count = c.getCount();
        String value = count == 1 ? c.getString(0) : null;
        c.close();
        return value;
    }

    private void mergeDuplicateMetadata(String table, String link) {
        // Pairs each row m with one representative row m2 of the same type whose lower-cased name
        // is equal; m.id != m2.id leaves the representative itself out. Example: tags 'Fiction'
        // with id 4 and 'fiction' with id 9, grouped with 4 as representative, give the single
        // pair src 9, dest 4.
        DatabaseSession.Cursor2 c2 = database.prepare("SELECT m.id AS src, m2.id AS dest " +
                "FROM " + table + " m " +
                "JOIN (SELECT id, type, name FROM " + table + " m2 GROUP BY type, LOWER(name) HAVING COUNT(*) > 1) AS m2 on m.type = m2.type AND m.id != m2.id AND LOWER(m.name) = LOWER(m2.name)", new String[0]);
        c2.moveToFirst();
        final int count = c2.getCount();
        for (int i = 0; i < count; i++) {
            int tobeDeletedMetadataId = c2.getInt(0);
            int destinationMetadataId = c2.getInt(1);

            // A link moves to the destination only if that document is not already linked to it,
            // so the move cannot create a duplicate of the (document_id, metadata_id) primary key.
            database.execute("UPDATE " + link + " SET metadata_id = ?1 WHERE metadata_id = ?2 AND document_id NOT IN (SELECT document_id from " + link + " where metadata_id = ?1)",
                    new Object[]{destinationMetadataId, tobeDeletedMetadataId});
            // Any source links still left are those whose document was already linked to the
            // destination, so removing them loses no association.
            database.execute("DELETE FROM " + link + " WHERE metadata_id = ?1", new Object[]{tobeDeletedMetadataId});

            database.execute("DELETE FROM " + table + " WHERE id = ?1", new Object[]{tobeDeletedMetadataId});

            c2.moveToNext();
        }
        c2.close();
    }

    private void convertDateColumn(String table, String columnName) {
        // The pattern has no zone, so SimpleDateFormat reads each text in the device's default
        // time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Only text values that start with '2011-' are read; values already stored as numbers do
        // not match the LIKE pattern.
        DatabaseSession.Cursor2 c2 = database.prepare("SELECT id, " + columnName + " FROM " + table + " WHERE " + columnName + " LIKE '2011-%'", new String[0]);
        List<Pair2<Integer, Long>> idlastaccess = new ArrayList<Pair2<Integer, Long>>();
        boolean instance = c2.moveToFirst();
        int iLastAccess = c2.getColumnIndex("id");
        int iStrLastAccess = c2.getColumnIndex(columnName);

        if (instance) {
            String updateSql = "UPDATE " + table + " SET " + columnName + " = ?1 WHERE id = ?2";
            // The raw offset is the zone's standard offset, without daylight saving. Example: with
            // an offset of +1 hour, '2011-03-01 10:00:00' parses to 09:00 UTC, and adding
            // 3,600,000 ms gives the epoch milliseconds of 10:00 UTC.
            int rawOffset = TimeZone.getDefault().getRawOffset();
            do {
                try {
                    Date la = sdf.parse(c2.getString(iStrLastAccess));
                    idlastaccess.add(new Pair2<>(c2.getInt(iLastAccess), la.getTime() + rawOffset));
                } catch (ParseException e) {
                    Log.w("DbMigrations", e.getMessage());
                }
            } while (c2.moveToNext());

            // Updates are applied only after the cursor loop ends; both the new value and the id
            // are passed as strings.
            for (Pair2<Integer, Long> p : idlastaccess) {
                database.execute(updateSql, new Object[]{p.second.toString(), p.first.toString()});
            }
        }
        c2.close();
    }

    protected final void insertPreference(String name, String value) {
        Log.i("DbMigrations", "Insert preference " + name + " => " + value);
        // INSERT OR REPLACE overwrites any existing value for the key; the log line above writes
        // the value as well.
        database.execute("INSERT OR REPLACE INTO pref_default (key, value) VALUES (?1, ?2)", new Object[]{name, value});
    }

    /**
     * On conserve une trace en base du numero de la derniere revision de la base installee
     */
    public final void setUserVersion(int userVersion) {
        // The number is concatenated into the SQL, and OR REPLACE keeps a single USER_VERSION row,
        // since name is the primary key of device_metadata.
        database.executeUpdate("INSERT OR REPLACE INTO device_metadata (name, value) VALUES('USER_VERSION', " + userVersion + ")");
    }
}
