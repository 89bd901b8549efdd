/*
 * Builds one device for the sync tests. Each instance opens its own in-memory database, creates
 * the sync, book, annotation and metadata tables, and wires the DAOs into a BookCollection, an
 * AnnotationWriter and a SynchroService. These are exposed through an AppComponent proxy that
 * CloudService and the sync code read from. The proxy has to exist before the CloudService that
 * takes it, so a holder array lets the proxy return the service once it has been built.
 */
package com.ixrovel.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hw.cookie.document.cache.MetadataDao;
import com.hw.cookie.ebookreader.dao.AnnotationSynchroService;
import com.hw.cookie.ebookreader.dao.BookDao;
import com.hw.cookie.ebookreader.dao.DisplayOptionsSqlDao;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.service.AnnotationWriter;
import com.hw.cookie.ebookreader.service.BookCollection;
import com.hw.cookie.synchro.dao.SynchroDao;
import com.hw.cookie.synchro.dao.SynchroMetadataDao;
import com.hw.cookie.synchro.model.SynchroState;
import com.hw.cookie.synchro.model.SynchroType;
import com.hw.cookie.synchro.service.SynchroService;
import com.ixrovel.android.library.cursor.SQLiteJdbcTemplate;
import com.ixrovel.android.library.services.LibraryPreferences;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.library.app.AppComponent;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Date;

/** A device of the sync tests: its own database, library services, settings and cloud account. */
public class SyncDevice {
    /**
     * Public so that tests can save and read books and notes on this device directly.
     */
    public final BookCollection books = new BookCollection();
    public final AnnotationWriter annotations = new AnnotationWriter();
    public final SynchroService synchro;
    public final CloudService cloud;
    public final AppComponent app;

    public SyncDevice(String name) {
        // A null name gives an in-memory database; onCreate is empty because the tables are
        // created below.
        SQLiteJdbcTemplate db = new SQLiteJdbcTemplate(new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        });
        // The synchro and display_options tables are created with plain SQL, and the rest through
        // the DAOs' createTable methods.
        db.execute("CREATE TABLE IF NOT EXISTS synchro (id INTEGER NOT NULL PRIMARY KEY autoincrement, uuid int(11) default NULL, owner_uuid int(11) default NULL, local_id int(11) NOT NULL, target_local_id int(11) default NULL, type int(11) NOT NULL,revision int(11) default 0, action int(11) NOT NULL)");
        db.execute("CREATE TABLE IF NOT EXISTS display_options (id INTEGER NOT NULL PRIMARY KEY autoincrement,fontSize int NOT NULL,reflow BOOLEAN NOT NULL default 0,autoCrop BOOLEAN NOT NULL default 0,oddCropArea int default 0,evenCropArea int default 0,viewport int default NULL,fitMode int default 0,displayWidth int NULL,displayHeight int NULL,style text NULL, sharingUserIds blob default NULL, view varchar(255) default NULL)");
        SynchroDao.createTable(db);
        BookDao.createTable(db);
        AnnotationSynchroService.createTable(db);
        // Books and notes each get their own metadata tables and synchro type, all in the same
        // database.
        MetadataDao<BookInfos> bookMetadata = new MetadataDao<>(SynchroType.METADATA_BOOK, db, "metadata", "document", "document_metadata");
        MetadataDao<Annotation> noteMetadata = new MetadataDao<>(SynchroType.METADATA_ANNOTATION, db, "note_metadata", "note", "note_metadata_link");
        bookMetadata.createTables(db);
        noteMetadata.createTables(db);
        SynchroMetadataDao synchroRows = new SynchroMetadataDao(db);
        // Each DAO gets its own SynchroDao, but all of them share the one SynchroMetadataDao.
        BookDao bookDao = new BookDao(db, synchroRows, new SynchroDao(db, synchroRows));
        AnnotationSynchroService noteDao = new AnnotationSynchroService(db, new DisplayOptionsSqlDao(db), synchroRows, new SynchroDao(db, synchroRows));
        books.metadataDao = bookMetadata;
        books.setBookDao(bookDao);
        // initialize runs only after the DAO has been set.
        books.initialize(null);
        annotations.metadataDao = noteMetadata;
        annotations.setAnnotationSynchroService(noteDao);
        annotations.initialize(null);
        synchro = new SynchroService(new SynchroDao(db, synchroRows), bookDao, noteDao, synchroRows, null, null);
        // The lambda needs an effectively final variable, and the CloudService does not exist yet,
        // so the proxy reads it from slot 0 once it is filled.
        final CloudService[] cloudHolder = new CloudService[1];
        app = (AppComponent) Proxy.newProxyInstance(AppComponent.class.getClassLoader(), new Class<?>[]{AppComponent.class},
                (proxy, method, args) -> {
                    // Only these methods get an answer; any other AppComponent method returns
                    // null.
                    switch (method.getName()) {
                        case "getBookInfosLookup":
                        case "getBookCollection":
                            return books;
                        case "getAnnotationManager":
                            return annotations;
                        case "getSynchroService":
                            return synchro;
                        case "getDatabaseHandle":
                            return db;
                        case "getCloudService":
                            // Returns null until the constructor has stored the CloudService
                            // below.
                            return cloudHolder[0];
                        default:
                            return null;
                    }
                });
        // The preference file name includes the device name, for example "cloud-first" and
        // "cloud-second", so each device keeps its own cloud settings.
        cloud = new CloudService(app, new LibraryPreferences(RuntimeEnvironment.getApplication()
                .getSharedPreferences("cloud-" + name, Context.MODE_PRIVATE)).settings);
        cloudHolder[0] = cloud;
    }

    /** Saves a book of the title on this device, marked for its next sync. */
    public BookInfos savePendingBook(String title) {
        BookInfos book = new BookInfos();
        book.setTitle(title);
        book.setFilePath("/sdcard/Books/" + title + ".epub");
        Date now = new Date();
        book.setCreated(now);
        book.setLastAccess(now);
        book.setLastEdit(now);
        // PENDING_SYNC makes the device's next sync send this book.
        book.setSynchroState(SynchroState.PENDING_SYNC);
        books.save(book);
        return book;
    }
}
