package com.ixrovel.sync;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hw.cookie.document.cache.MetadataDao;
import com.hw.cookie.ebookreader.dao.BookDao;
import com.hw.cookie.ebookreader.dao.DisplayOptionsSqlDao;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.dao.AnnotationSynchroService;
import com.hw.cookie.ebookreader.service.AnnotationWriter;
import com.hw.cookie.ebookreader.service.BookCollection;
import com.ixrovel.android.library.cursor.SQLiteJdbcTemplate;
import com.hw.cookie.synchro.dao.SynchroDao;
import com.hw.cookie.synchro.dao.SynchroMetadataDao;
import com.hw.cookie.synchro.model.DeleteMode;
import com.hw.cookie.synchro.model.SynchroState;
import com.hw.cookie.synchro.model.SynchroType;
import com.hw.cookie.synchro.service.SynchroService;
import com.ixrovel.android.library.services.LibraryPreferences;
import com.ixrovel.cloud.CloudServerRule;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.library.app.AppComponent;
import com.ixrovel.sync.config.SyncConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A library synced up from one device's database to the cloud's stand-in and down into a second
 * one, then an edit made on each side merged by revisions (the first one the cloud took wins), then
 * a deletion carried over.
 * Reaches the stand-in through the app's CLOUD address (-Djdk.net.hosts.file=stubs/cloud/hosts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which takes the test's trust store (Conscrypt ignores it)
public class LibrarySyncTest {

    @Rule
    public final CloudServerRule serverRule = new CloudServerRule();

    /** One device: its own database, library services, settings and cloud account. */
    private static final class Device {
        final BookCollection books;
        final AnnotationWriter annotations;
        final CloudService cloud;
        final AppComponent app;

        Device(String name) {
            SQLiteJdbcTemplate db = new SQLiteJdbcTemplate(new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), null, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase database) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                }
            });
            db.execute("CREATE TABLE IF NOT EXISTS synchro (id INTEGER NOT NULL PRIMARY KEY autoincrement, uuid int(11) default NULL, owner_uuid int(11) default NULL, local_id int(11) NOT NULL, target_local_id int(11) default NULL, type int(11) NOT NULL,revision int(11) default 0, action int(11) NOT NULL)");
            db.execute("CREATE TABLE IF NOT EXISTS display_options (id INTEGER NOT NULL PRIMARY KEY autoincrement,fontSize int NOT NULL,reflow BOOLEAN NOT NULL default 0,autoCrop BOOLEAN NOT NULL default 0,oddCropArea int default 0,evenCropArea int default 0,viewport int default NULL,fitMode int default 0,displayWidth int NULL,displayHeight int NULL,style text NULL, sharingUserIds blob default NULL, view varchar(255) default NULL)");
            SynchroDao.createTable(db);
            BookDao.createTable(db);
            AnnotationSynchroService.createTable(db);
            MetadataDao<BookInfos> bookMetadata = new MetadataDao<>(SynchroType.METADATA_BOOK, db, "metadata", "document", "document_metadata");
            MetadataDao<Annotation> noteMetadata = new MetadataDao<>(SynchroType.METADATA_ANNOTATION, db, "note_metadata", "note", "note_metadata_link");
            bookMetadata.createTables(db);
            noteMetadata.createTables(db);
            SynchroMetadataDao synchro = new SynchroMetadataDao(db);
            BookDao bookDao = new BookDao(db, synchro, new SynchroDao(db, synchro));
            AnnotationSynchroService noteDao = new AnnotationSynchroService(db, new DisplayOptionsSqlDao(db), synchro, new SynchroDao(db, synchro));
            books = new BookCollection();
            books.metadataDao = bookMetadata;
            books.setBookDao(bookDao);
            books.initialize(null);
            annotations = new AnnotationWriter();
            annotations.metadataDao = noteMetadata;
            annotations.setAnnotationSynchroService(noteDao);
            annotations.initialize(null);
            SynchroService files = new SynchroService(new SynchroDao(db, synchro), bookDao, noteDao, synchro, null, null);
            final CloudService[] cloudHolder = new CloudService[1];
            app = (AppComponent) Proxy.newProxyInstance(AppComponent.class.getClassLoader(), new Class<?>[]{AppComponent.class},
                    (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "getBookInfosLookup":
                            case "getBookCollection":
                                return books;
                            case "getAnnotationManager":
                                return annotations;
                            case "getCloudService":
                                return cloudHolder[0];
                            case "getSynchroService":
                                return files;
                            default:
                                return null;
                        }
                    });
            cloud = new CloudService(app, new LibraryPreferences(RuntimeEnvironment.getApplication()
                    .getSharedPreferences("cloud-" + name, Context.MODE_PRIVATE)).settings);
            cloudHolder[0] = cloud;
        }

        void signIn() {
            cloud.storeSubscription(cloud.login("carol1", "secret1", null, null, null, null, null, null, null).subscription);
        }

        SyncResult sync() {
            SyncListener quiet = (SyncListener) Proxy.newProxyInstance(SyncListener.class.getClassLoader(), new Class<?>[]{SyncListener.class},
                    (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
            return new DefaultSubscriptionSync(new SyncConfig(app, cloud, false)).sync(cloud.getSubscription(), quiet);
        }

        BookInfos book(String title) {
            for (BookInfos book : books.getAllBookInfos()) {
                if (title.equals(book.getTitle())) {
                    return book;
                }
            }
            return null;
        }
    }

    @Test
    public void librarySyncedUpAndDownEditsMergedDeletionCarried() {
        Device first = new Device("first");
        Device second = new Device("second");
        first.cloud.signup("carol1", "carol@example.com", "secret1");
        serverRule.server.setSyncPlan("carol1", true);
        first.signIn();
        second.signIn();

        BookInfos book = new BookInfos();
        book.setTitle("Lektion 1");
        book.setFilePath("/sdcard/Books/lektion1.epub");
        Date now = new Date();
        book.setCreated(now);
        book.setLastAccess(now);
        book.setLastEdit(now);
        first.books.save(book);
        Highlight highlight = AnnotationFactory.createHighlight();
        highlight.location = "#point(/1/4/2:10)";
        highlight.text = "Guten Morgen";
        highlight.bookId = book.getId();
        first.annotations.save(highlight);

        assertEquals(2, first.sync().localChanges);
        assertNotNull(book.uuid);
        assertEquals(SynchroState.SYNC, highlight.getSynchroState());

        SyncResult received = second.sync();
        assertEquals(1, received.booksUpdated);
        BookInfos copy = second.book("Lektion 1");
        assertNotNull(copy);
        assertEquals(book.uuid, copy.uuid);
        List<Annotation> notes = second.annotations.getAnnotations(copy);
        assertEquals(1, notes.size());
        assertEquals("Guten Morgen", notes.get(0).text);
        assertTrue(notes.get(0).isHighlight());

        // Both sides edit the highlight; the first side syncs first, so its edit wins everywhere.
        highlight.text = "Guten Tag";
        highlight.setSynchroState(SynchroState.PENDING_SYNC);
        first.annotations.save(highlight);
        Annotation other = notes.get(0);
        other.text = "Hallo";
        other.setSynchroState(SynchroState.PENDING_SYNC);
        second.annotations.save(other);
        first.sync();
        second.sync();
        first.sync();
        assertEquals("Guten Tag", second.annotations.getAnnotations(second.book("Lektion 1")).get(0).text);
        assertEquals("Guten Tag", first.annotations.getAnnotations(first.book("Lektion 1")).get(0).text);
        assertTrue(highlight.synchroInfo.revision > 2);

        // A deletion on one side is carried over to the other.
        first.annotations.delete(highlight, DeleteMode.WITH_DEPS);
        first.sync();
        second.sync();
        assertTrue(second.annotations.getAnnotations(second.book("Lektion 1")).isEmpty());
    }
}
