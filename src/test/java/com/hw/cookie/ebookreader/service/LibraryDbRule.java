/*
 * Gives each test its own in-memory database with the library schema and builds new book and
 * annotation services over that database on demand. The constructor creates every table before any
 * service exists. books() and annotations() then wire new DAOs to the shared db and call
 * initialize, so each call returns a service with empty caches that must load from the tables.
 * Tests call these factories again to check what was really stored.
 */
package com.hw.cookie.ebookreader.service;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hw.cookie.document.cache.MetadataDao;
import com.hw.cookie.ebookreader.dao.AnnotationSynchroService;
import com.hw.cookie.ebookreader.dao.BookDao;
import com.hw.cookie.ebookreader.dao.DisplayOptionsSqlDao;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.synchro.dao.SynchroDao;
import com.hw.cookie.synchro.dao.SynchroMetadataDao;
import com.hw.cookie.synchro.model.SynchroType;
import com.ixrovel.android.library.cursor.SQLiteJdbcTemplate;

import org.robolectric.RuntimeEnvironment;

/**
 * An in-memory library database with its tables made by the DAOs' own createTable methods, and the
 * book and annotation services wired as LibraryDataManagerBase wires them.
 */
final class LibraryDbRule {

    /**
     * Package-visible so that tests can run their own SQL against it.
     */
    final SQLiteJdbcTemplate db;

    LibraryDbRule() {
        // A helper with no file name opens an in-memory database, and its empty callbacks leave
        // all table creation to this constructor.
        db = new SQLiteJdbcTemplate(new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        });
        // As LibraryDataManager.createTables makes them (its own statements, kept there inline).
        db.execute("CREATE TABLE IF NOT EXISTS synchro (id INTEGER NOT NULL PRIMARY KEY autoincrement, uuid int(11) default NULL, owner_uuid int(11) default NULL, local_id int(11) NOT NULL, target_local_id int(11) default NULL, type int(11) NOT NULL,revision int(11) default 0, action int(11) NOT NULL)");
        db.execute("CREATE TABLE IF NOT EXISTS display_options (id INTEGER NOT NULL PRIMARY KEY autoincrement,fontSize int NOT NULL,reflow BOOLEAN NOT NULL default 0,autoCrop BOOLEAN NOT NULL default 0,oddCropArea int default 0,evenCropArea int default 0,viewport int default NULL,fitMode int default 0,displayWidth int NULL,displayHeight int NULL,style text NULL, sharingUserIds blob default NULL, view varchar(255) default NULL)");
        // The store and store_drm_account tables, the latter with a foreign key to store, are used
        // by the store tests.
        db.execute("CREATE TABLE IF NOT EXISTS store (id INTEGER NOT NULL PRIMARY KEY autoincrement, name varchar(255) NOT NULL,url varchar(255) default NULL, description text default NULL, logo_url varchar(512) default NULL, logo_url_dark_bg varchar(512) default NULL, logo_in_bookshelf BOOLEAN NOT NULL default 0, uuid int(11) default NULL)");
        db.execute("CREATE TABLE IF NOT EXISTS store_drm_account (id INTEGER NOT NULL PRIMARY KEY autoincrement, drm int(11) NOT NULL, drm_vendor varchar(255) default NULL, username varchar(255) default NULL, drm_license_ids text, store_id int(11) NOT NULL, FOREIGN KEY (store_id) REFERENCES store (id))");
        SynchroDao.createTable(db);
        BookDao.createTable(db);
        AnnotationSynchroService.createTable(db);
        // Each metadata DAO creates its own three tables, named in the factory methods below.
        bookMetadata().createTables(db);
        annotationMetadata().createTables(db);
    }

    MetadataDao<BookInfos> bookMetadata() {
        // The book metadata link table is document_metadata, which BookCollectionTest counts after
        // a delete.
        return new MetadataDao<>(SynchroType.METADATA_BOOK, db, "metadata", "document", "document_metadata");
    }

    MetadataDao<Annotation> annotationMetadata() {
        // The same table names that NoteDiscussionTest uses for note metadata.
        return new MetadataDao<>(SynchroType.METADATA_ANNOTATION, db, "note_metadata", "note", "note_metadata_link");
    }

    /** A new book service over the database, with empty caches, as the app makes it at start. */
    BookCollection books() {
        SynchroMetadataDao synchro = new SynchroMetadataDao(db);
        BookCollection books = new BookCollection();
        books.metadataDao = bookMetadata();
        // The book DAO and its SynchroDao share one SynchroMetadataDao made for this service.
        books.setBookDao(new BookDao(db, synchro, new SynchroDao(db, synchro)));
        // initialize is called only after the metadata DAO and the book DAO are set.
        books.initialize(null);
        return books;
    }

    /** A new annotation service over the database, with empty caches. */
    AnnotationWriter annotations() {
        SynchroMetadataDao synchro = new SynchroMetadataDao(db);
        AnnotationWriter annotations = new AnnotationWriter();
        annotations.metadataDao = annotationMetadata();
        // As in books(), a single SynchroMetadataDao is shared by the annotation synchro service
        // and its SynchroDao.
        annotations.setAnnotationSynchroService(new AnnotationSynchroService(db, new DisplayOptionsSqlDao(db), synchro, new SynchroDao(db, synchro)));
        annotations.initialize(null);
        return annotations;
    }
}
