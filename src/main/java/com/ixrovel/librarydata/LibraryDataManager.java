/*
 * Exposes the library's database-backed services through final getters, and adds the account,
 * ownership, startup-loading and schema-upgrade routines that act on them. The getters return the
 * fields that the base class's createServices fills in, so they hold null until that method has
 * run. At startup, loadLibraryData creates any missing tables, then fills the dictionary and OPDS
 * caches, flushes the book and annotation callbacks, and finally initialises the cloud services.
 * Upgrades go through migrateDatabase, which first copies the database file and then runs every
 * step from the stored version onward inside one transaction.
 */
package com.ixrovel.librarydata;

import android.util.Log;

import com.hw.cookie.dictionary.model.DictionaryRepository;
import com.hw.cookie.dictionary.model.WebDictionaries;
import com.hw.cookie.document.cache.CommentDao;
import com.hw.cookie.document.cache.DiscussionDao;
import com.hw.cookie.document.service.DocumentCallback;
import com.hw.cookie.document.service.DocumentHelper;
import com.hw.cookie.document.service.DocumentService;
import com.hw.cookie.ebookreader.dao.AnnotationSynchroService;
import com.hw.cookie.ebookreader.dao.BookDao;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.hw.cookie.ebookreader.store.AnnotationStore;
import com.hw.cookie.ebookreader.service.BookCollectionProvider;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.service.BookReaderProvider;
import com.hw.cookie.ebookreader.manager.LibraryManager;
import com.hw.cookie.jdbc.DataAccessException;
import com.hw.cookie.jdbc.DatabaseHelper;
import com.hw.cookie.jdbc.SchemaHelper;
import com.hw.cookie.synchro.dao.SynchroDao;
import com.hw.cookie.synchro.dao.SynchroMetadataDao;
import com.hw.cookie.synchro.model.SynchroConstants;
import com.hw.cookie.synchro.model.SynchroType;
import com.hw.cookie.synchro.service.SynchroService;
import com.hw.jpaper.meta.DocumentInfo;
import com.ixrovel.cloud.preferences.CloudPreferences;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.model.EndUserSubscription;
import com.ixrovel.cloud.revision.UserRevisions;
import com.ixrovel.cloud.share.CloudShareService;
import com.ixrovel.cloud.share.CloudShareStore;
import com.ixrovel.config.settings.Settings;
import com.ixrovel.db.DatabaseSession;
import com.ixrovel.db.DbMigrations;
import com.ixrovel.library.component.Components.AppComponent;
import com.ixrovel.opds.feed.OpdsFeedManager;
import com.ixrovel.opds.model.OpdsCatalog;
import com.ixrovel.util.PerfTimer;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Date;

public abstract class LibraryDataManager extends LibraryDataManagerBase implements DocumentInfo.Timestamp, AppComponent {

    /**
     * Used by resetCloudAccount and loadLibraryData, so it must be assigned before either runs.
     */
    protected CloudService cloudService;

    protected CloudShareService cloudShareService;

    protected BookReaderProvider bookReaderProvider;

    /**
     * Set to true by migrateDatabase only when the upgrade passes the version 3 step, which
     * happens for stored versions of 2 or lower; nothing here resets it.
     */
    public boolean moveMetadataFolders;

    /**
     * Read by loadLibraryData, getMillis and both database getters.
     */
    protected DatabaseHelper database;

    /**
     * The on-disk database file that migrateDatabase copies before upgrading; it must be set
     * before a migration starts.
     */
    protected File dbFile;

    protected boolean ready;

    public LibraryDataManager(Settings settings) {
        super(settings);
    }

    @Override
    public final BookInfosLookup getBookInfosLookup() {
        return bookCollection;
    }

    @Override
    public final DocumentService<BookInfos> getBookService() {
        return bookCollectionService;
    }

    /**
     * Returns the same object as getAnnotationService, seen through its DocumentHelper interface.
     */
    @Override
    public final DocumentHelper<Annotation> getDocumentHelper() {
        return annotationCollectionService2;
    }

    @Override
    public final DocumentService<Annotation> getAnnotationService() {
        return annotationCollectionService2;
    }

    @Override
    public final AnnotationManager getAnnotationManager() {
        return annotationCollection;
    }

    /**
     * Returns the same object as getBookInfosLookup; likewise, getAnnotationManager and
     * getBookReaderCollection both return annotationCollection.
     */
    @Override
    public final BookCollectionProvider getBookCollection() {
        return bookCollection;
    }

    @Override
    public final AnnotationStore getBookReaderCollection() {
        return annotationCollection;
    }

    @Override
    public final DictionaryRepository getDictionaryService() {
        return dictionaryService;
    }

    /**
     * The adapter wrapping bookCollection, which is what loadLibraryData flushes at startup.
     */
    @Override
    public final DocumentCallback<BookInfos> getBookStore() {
        return bookCollectionHandle;
    }

    @Override
    public final DocumentCallback<Annotation> getAnnotationStore() {
        return annotationCollectionService;
    }

    @Override
    public final OpdsFeedManager getOpdsService() {
        return opdsCollectionService;
    }

    @Override
    public final CloudService getCloudService() {
        return cloudService;
    }

    @Override
    public final CloudShareService getCloudShareService() {
        return cloudShareService;
    }

    @Override
    public final LibraryManager getLibraryManager() {
        return readerServices;
    }

    @Override
    public final SynchroService getSynchroService() {
        return synchroService;
    }

    /**
     * Wipes local cloud-account state in a fixed order: collections first, then sharing data, then
     * the cloud store, subscription and preferences. The outgoing account's identity is kept under
     * the "old" preference keys.
     */
    @Override
    public final void resetCloudAccount() {
        // Empties the book and annotation collections before any cloud or sharing data is touched.
        bookCollection.clear();
        annotationCollection.clear();
        try {
            // If clearAll fails, reset is tried as a fallback; a second failure is only logged,
            // and the rest of the reset still runs.
            cloudShareService.members.clearAll();
        } catch (DataAccessException ex) {
            Log.e("CloudShareService", "" + ex.getMessage(), ex);
            try {
                cloudShareService.members.reset();
            } catch (DataAccessException ex2) {
                Log.e("CloudShareService", "" + ex2.getMessage(), ex2);
            }
        }
        cloudShareService.shareStore.clear();
        // The share service's revision list is emptied and its last-update time is set to the
        // epoch, the earliest Date value.
        UserRevisions userRevisions = cloudShareService.urlGenerator;
        userRevisions.entries.clear();
        userRevisions.lastUpdate = new Date(0);
        cloudShareService.membersById.clear();
        // Store contents, store revision and sync time are all returned to zero.
        cloudService.store.clear();
        cloudService.store.setRevision(0);
        cloudService.setSyncTime(0);
        // Taken before the subscription is set to EMPTY so that the values saved as the previous
        // account are those of the account being reset.
        EndUserSubscription endUserSubscription = cloudService.subscription;
        cloudService.setSubscription(EndUserSubscription.EMPTY);
        CloudPreferences cloudPreferences = cloudService.preferences;
        // Drops two cached preference values tied to the account being removed.
        cloudPreferences.store.remove("cloudUsageStatistics");
        cloudPreferences.store.remove("bookariStoreCountPurchases");
        cloudService.clearLocalState();
        cloudService.pendingSubscription = null;
        cloudService.setSubscription(EndUserSubscription.EMPTY);
        // Remember the previous account so it can be recognised on the next login
        cloudService.preferences.store.putInt("oldCloudAccountUuid", endUserSubscription.getAccountUuid()).put("oldCloudAccountName", endUserSubscription.getAccountName()).put("cloudKey", endUserSubscription.getKey());
        // The current sync folder is copied to oldSyncFolder; if none is set, null is stored.
        CloudPreferences cloudPreferences2 = cloudService.preferences;
        String string = cloudPreferences2.store.get("syncFolder", null);
        cloudPreferences2.store.put("oldSyncFolder", string);
        cloudService.storeSubscription(EndUserSubscription.EMPTY);
        // Also resets the process-wide revision held by the SynchroConstants singleton.
        SynchroConstants.getInstance().revision = 0;
    }

    /**
     * Gives an owner to synchro rows whose owner_uuid is 0 or NULL. Book, stored-file and metadata
     * rows get ownerUuid directly. Annotation, comment and discussion rows take the owner of their
     * note instead, for example a comment row reaches it through comment.documentId. Types not
     * listed in the switch are left as they are.
     */
    @Override
    public final void assignOwnerUuid(int ownerUuid) {
        SynchroMetadataDao synchroMetadataDao = synchroRepository;
        // A single count guards the whole loop, so no UPDATE runs when every row already has an
        // owner.
        int queryInt = synchroMetadataDao.database.queryForInt("select count(*) from synchro where (owner_uuid = 0 OR owner_uuid IS NULL)", new Object[0]);
        if (queryInt != 0) {
            for (SynchroType synchroType : SynchroType.values()) {
                switch (synchroType) {
                    case BOOK:
                    case STORED_FILE:
                    case METADATA_ANNOTATION:
                    case METADATA_ANNOTATION_LINK:
                    case METADATA_BOOK:
                    case METADATA_BOOK_LINK:
                        synchroMetadataDao.database.update("synchro", "UPDATE synchro SET owner_uuid = ?1 WHERE type = ?2 AND (owner_uuid = 0 OR owner_uuid IS NULL) ", Integer.valueOf(ownerUuid), Integer.valueOf(synchroType.id));
                        break;
                    case ANNOTATION:
                        // If the note subquery finds no row, SQL yields NULL, so that synchro row
                        // stays unowned and would match again on a later call.
                        synchroMetadataDao.database.update("synchro", "UPDATE synchro SET owner_uuid = (SELECT owner FROM note WHERE id = synchro.local_id) WHERE type = ?1 AND (owner_uuid = 0 OR owner_uuid IS NULL) ", Integer.valueOf(synchroType.id));
                        break;
                    case COMMENT:
                        // For comments, the owner comes from the note that the comment's
                        // documentId points to, not from the comment row itself.
                        synchroMetadataDao.database.update("synchro", "UPDATE synchro SET owner_uuid = (SELECT n.owner FROM comment c join note n on n.id = c.documentId WHERE c.id = synchro.local_id) WHERE type = ?1 AND (owner_uuid = 0 OR owner_uuid IS NULL) ", Integer.valueOf(synchroType.id));
                        break;
                    case DISCUSSION:
                        synchroMetadataDao.database.update("synchro", "UPDATE synchro SET owner_uuid = (SELECT n.owner FROM discussion d join note n on n.id = d.documentId WHERE d.id = synchro.local_id) WHERE type = ?1 AND (owner_uuid = 0 OR owner_uuid IS NULL) ", Integer.valueOf(synchroType.id));
                        break;
                }
            }
        }
    }

    /**
     * Links annotations into the dictionary service before the web dictionaries are registered.
     */
    public void initDictionaries() {
        dictionaryService.linkAnnotations();
        loadWebDictionaries();
    }

    public final void loadWebDictionaries() {
        // Refreshes first so that getByName sees the dictionaries already stored.
        dictionaryService.refresh();
        for (WebDictionaries webDictionaries : WebDictionaries.values()) {
            String name = webDictionaries.getName();
            String url = webDictionaries.getUrl();
            // Only web dictionaries missing by name are loaded, so repeated calls add no
            // duplicates.
            if (dictionaryService.getByName(name) == null) {
                try {
                    dictionaryService.loadFromUrl(name, new URL(url));
                } catch (MalformedURLException e) {
                    Log.e("LibraryDataManager", e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Runs at startup; each PerfTimer mark records the time taken by the step just before it.
     */
    protected final void loadLibraryData() {
        PerfTimer perfTimer = new PerfTimer("LibraryDataManager", "Loading data");
        // Tables are created first so that the dictionary, OPDS and cloud steps below find their
        // tables present.
        createTables(database);
        initDictionaries();
        perfTimer.mark("initDictionaryService");
        OpdsFeedManager opdsFeedManager = opdsCollectionService;
        // Every stored OPDS catalog is read from the DAO and added to the feed manager's cache.
        for (OpdsCatalog opdsCatalog : opdsFeedManager.dao.findAll()) {
            opdsFeedManager.addToCache(opdsCatalog);
        }
        perfTimer.mark("opdsService");
        bookCollectionHandle.flushCache();
        perfTimer.mark("documentCollectionService.flushCache");
        annotationCollectionService.flushCache();
        perfTimer.mark("noteCollectionService.flushCache");
        // initialize is called before sync, and the share service is started only after both.
        cloudService.initialize();
        cloudService.sync();
        perfTimer.mark("cloudService.init");
        cloudShareService.initialize();
        perfTimer.mark("cloudShareService.init");
        perfTimer.stop();
    }

    public final boolean isReady() {
        return ready;
    }

    public final DatabaseHelper getDatabase() {
        return database;
    }

    /**
     * Returns the same DatabaseHelper as getDatabase, typed as the interface's handle.
     */
    @Override
    public final DatabaseHandle getDatabaseHandle() {
        return database;
    }

    /** Returns the persisted device id, generating and storing a random one on first use. */
    @Override
    public final long getMillis() {
        // A null result means no DEVICE_UUID row exists yet, so a random 64-bit value is made,
        // which may be negative. It is stored, and every later call reads back the same value.
        Long queryLong = database.queryForLong("SELECT value FROM device_metadata WHERE name = ?1", "DEVICE_UUID");
        if (queryLong == null) {
            queryLong = Long.valueOf(new SecureRandom().nextLong());
            // The value goes into the SQL as its decimal text, for example 'DEVICE_UUID', -42.
            database.insert("device_metadata", "INSERT INTO device_metadata VALUES ('DEVICE_UUID', " + queryLong + ")", new Object[0]);
        }
        return queryLong.longValue();
    }

    /**
     * Builds the schema on a new database, then applies the version 4 and version 17 migration
     * steps.
     */
    public void createDatabase(DatabaseSession databaseSession, DbMigrations dbMigrations) {
        createTables(databaseSession);
        dbMigrations.migrateToVersion4();
        dbMigrations.migrateToVersion17();
    }

    /**
     * Every inline statement uses IF NOT EXISTS, so the method can be run on a database that
     * already has these tables, as loadLibraryData and migrateDatabase both do.
     */
    private void createTables(SchemaHelper schemaHelper) {
        schemaHelper.execute("CREATE TABLE IF NOT EXISTS synchro (id INTEGER NOT NULL PRIMARY KEY autoincrement, uuid int(11) default NULL, owner_uuid int(11) default NULL, local_id int(11) NOT NULL, target_local_id int(11) default NULL, type int(11) NOT NULL,revision int(11) default 0, action int(11) NOT NULL)");
        SynchroDao.createTable(schemaHelper);
        BookDao.createTable(schemaHelper);
        bookMetadataStore.createTables(schemaHelper);
        DiscussionDao.createTable(schemaHelper);
        CommentDao.createTable(schemaHelper);
        AnnotationSynchroService.createTable(schemaHelper);
        annotationMetadataStore.createTables(schemaHelper);
        DiscussionDao.createTable(schemaHelper);
        CommentDao.createTable(schemaHelper);
        schemaHelper.execute("CREATE TABLE IF NOT EXISTS display_options (id INTEGER NOT NULL PRIMARY KEY autoincrement,fontSize int NOT NULL,reflow BOOLEAN NOT NULL default 0,autoCrop BOOLEAN NOT NULL default 0,oddCropArea int default 0,evenCropArea int default 0,viewport int default NULL,fitMode int default 0,displayWidth int NULL,displayHeight int NULL,style text NULL, sharingUserIds blob default NULL, view varchar(255) default NULL)");
        schemaHelper.execute("CREATE TABLE IF NOT EXISTS dictionary (id INTEGER NOT NULL PRIMARY KEY autoincrement,name varchar(255) default NULL, filepath text default NULL, type varchar(255) default NULL, editable boolean default true, locale_from varchar(255) default NULL,locale_to varchar(255) default NULL);");
        schemaHelper.execute("CREATE TABLE IF NOT EXISTS opds (id INTEGER NOT NULL PRIMARY KEY autoincrement, title varchar(255) DEFAULT NULL, subtitle varchar(255) DEFAULT NULL, uri text,image_url text, category int(11) NOT NULL, editable BOOLEAN NOT NULL, created TIMESTAMP NOT NULL,last_access TIMESTAMP NOT NULL, uuid int(11) default 0, revision int(11) default 0, exclude_keys text DEFAULT NULL, priority int(11) NOT NULL default 0,store_id int(11) default NULL,hidden BOOLEAN NOT NULL default 0, FOREIGN KEY (store_id) REFERENCES store (id))");
        // ON CONFLICT REPLACE makes an insert with an existing account_uuid replace the old token
        // row, so each account has at most one row.
        schemaHelper.execute("CREATE TABLE IF NOT EXISTS cloud_token (id INTEGER NOT NULL PRIMARY KEY autoincrement, account_uuid INTEGER, account_name varchar(255) DEFAULT NULL, key varchar(255), expiration TIMESTAMP, CONSTRAINT unique_uuid UNIQUE (account_uuid) ON CONFLICT REPLACE)");
        schemaHelper.execute("CREATE TABLE IF NOT EXISTS book_sharing (id INTEGER NOT NULL PRIMARY KEY autoincrement, uuid INTEGER NOT NULL, shared_by int(11) NOT NULL, shared_to int(11) DEFAULT NULL, shared_to_email varchar(255) NOT NULL, original_uuid int(11) NOT NULL, copy_uuid int(11) DEFAULT NULL, unique_book_id int(11) NOT NULL, synchro_type int(11) NOT NULL, revision int(11) NOT NULL, relation int(11) NOT NULL)");
        CloudShareStore.createTable(schemaHelper);
        schemaHelper.execute("CREATE TABLE IF NOT EXISTS store (id INTEGER NOT NULL PRIMARY KEY autoincrement, name varchar(255) NOT NULL,url varchar(255) default NULL, description text default NULL, logo_url varchar(512) default NULL, logo_url_dark_bg varchar(512) default NULL, logo_in_bookshelf BOOLEAN NOT NULL default 0, uuid int(11) default NULL)");
        schemaHelper.execute("CREATE TABLE IF NOT EXISTS store_drm_account (id INTEGER NOT NULL PRIMARY KEY autoincrement, drm int(11) NOT NULL, drm_vendor varchar(255) default NULL, username varchar(255) default NULL, drm_license_ids text, store_id int(11) NOT NULL, FOREIGN KEY (store_id) REFERENCES store (id))");
    }

    /**
     * Upgrades a database stored at oldVersion to newVersion, records newVersion as the user
     * version, and logs how long it took.
     */
    protected final void migrateDatabase(DatabaseSession databaseSession, DbMigrations dbMigrations, int oldVersion, int newVersion) {
        try {
            // The backup is named after the old version, for example library.db.36.bak. If the
            // copy fails, only a warning is logged and the migration still runs.
            FileUtils.copyFile(dbFile, new File(dbFile.getAbsolutePath() + "." + oldVersion + ".bak"));
        } catch (IOException e) {
            Log.w("LibraryDataManager", e.getMessage());
        }
        int version = oldVersion;
        long currentTimeMillis = System.currentTimeMillis();
        // All steps, the table creation and the version update share this transaction, so they are
        // committed together.
        databaseSession.beginTransaction();
        try {
            // A schema reporting 17..20 without document.hidden is in fact already at 36 or later
            if (version >= 17 && version <= 20 && !databaseSession.exists("document", "hidden")) {
                Log.w("LibraryDataManager", "Real db version: at least 36 !");
                version = 36;
            }
            // Cases fall through so that every later migration step runs as well
            switch (version + 1) {
                case 0:
                case 1:
                    dbMigrations.migrateToVersion1();
                case 2:
                case 3:
                    dbMigrations.migrateToVersion3();
                    // Set only on paths that pass this step, that is from a stored version of 2 or
                    // lower.
                    moveMetadataFolders = true;
                case 4:
                    dbMigrations.migrateToVersion4();
                case 5:
                    dbMigrations.migrateToVersion5();
                case 6:
                    dbMigrations.migrateToVersion6();
                case 7:
                    dbMigrations.migrateToVersion7();
                case 8:
                case 9:
                    dbMigrations.migrateToVersion9();
                case 10:
                    dbMigrations.migrateToVersion10();
                case 11:
                    dbMigrations.migrateToVersion11();
                case 12:
                    dbMigrations.migrateToVersion12();
                case 13:
                    dbMigrations.migrateToVersion13();
                case 14:
                    dbMigrations.migrateToVersion14();
                case 15:
                    DbMigrations.logVersion(15);
                case 16:
                    dbMigrations.migrateToVersion16();
                case 17:
                    dbMigrations.migrateToVersion17();
                case 18:
                    dbMigrations.migrateToVersion18();
                case 19:
                    dbMigrations.migrateToVersion19();
                case 20:
                    dbMigrations.migrateToVersion20();
                case 21:
                    dbMigrations.migrateToVersion21();
                case 22:
                    dbMigrations.migrateToVersion22();
                case 23:
                    dbMigrations.migrateToVersion23();
                case 24:
                    dbMigrations.migrateToVersion24();
                case 25:
                    dbMigrations.migrateToVersion25();
                case 26:
                    dbMigrations.migrateToVersion26();
                case 27:
                    dbMigrations.migrateToVersion27();
                case 28:
                    dbMigrations.onPrepare();
                case 29:
                    dbMigrations.migrateToVersion29();
                case 30:
                    dbMigrations.onComplete();
                case 31:
                    dbMigrations.onReset();
                case 32:
                    dbMigrations.onRelease();
                case 33:
                    dbMigrations.migrateToVersion33();
                case 34:
                case 35:
                    dbMigrations.migrateToVersion35();
                case 36:
                case 37:
                    dbMigrations.migrateToVersion37();
                case 38:
                case 39:
                    dbMigrations.migrateToVersion39();
                case 40:
                    dbMigrations.migrateToVersion40();
                case 41:
                    dbMigrations.migrateToVersion41();
                case 42:
                case 43:
                case 44:
                    dbMigrations.migrateToVersion44();
                case 45:
                    dbMigrations.migrateToVersion45();
                case 46:
                    dbMigrations.migrateToVersion46();
                case 47:
                    dbMigrations.migrateToVersion47();
                case 48:
                    dbMigrations.migrateToVersion48();
                case 49:
                    dbMigrations.migrateToVersion49();
                case 50:
                    dbMigrations.migrateToVersion50();
                case 51:
                    dbMigrations.migrateToVersion51();
                case 52:
                    dbMigrations.migrateToVersion52();
                case 53:
                case 54:
                case 55:
                    dbMigrations.migrateToVersion55();
                case 56:
                    dbMigrations.migrateToVersion56();
                case 57:
                    dbMigrations.migrateToVersion57();
                case 58:
                    dbMigrations.migrateToVersion58();
                case 59:
                    dbMigrations.migrateToVersion59();
                case 60:
                    dbMigrations.migrateToVersion60();
                case 61:
                    dbMigrations.migrateToVersion61();
                case 62:
                    dbMigrations.migrateToVersion62();
                case 63:
                    dbMigrations.migrateToVersion63();
                case 64:
                    dbMigrations.migrateToVersion64();
                case 65:
                    dbMigrations.migrateToVersion65();
                case 66:
                    dbMigrations.migrateToVersion66();
                case 67:
                    dbMigrations.migrateToVersion67();
                case 68:
                    dbMigrations.migrateToVersion68();
                case 69:
                    dbMigrations.migrateToVersion69();
                case 70:
                    dbMigrations.migrateToVersion70();
                case 71:
                    dbMigrations.migrateToVersion71();
                case 72:
                    DbMigrations.logVersion(72);
                case 73:
                case 74:
                    dbMigrations.migrateToVersion73();
                case 75:
                    dbMigrations.migrateToVersion75();
                case 76:
                    dbMigrations.migrateToVersion76();
                case 77:
                    dbMigrations.migrateToVersion77();
                case 78:
                    dbMigrations.migrateToVersion78();
                case 79:
                    dbMigrations.migrateToVersion79();
                case 80:
                    dbMigrations.migrateToVersion80();
                case 81:
                    dbMigrations.migrateToVersion81();
                case 82:
                case 83:
                    dbMigrations.migrateToVersion83();
                case 84:
                    dbMigrations.migrateToVersion84();
                case 85:
                    dbMigrations.migrateToVersion85();
                case 86:
                    dbMigrations.migrateToVersion86();
                case 87:
                    dbMigrations.migrateToVersion87();
                case 88:
                case 89:
                case 90:
                case 91:
                    dbMigrations.migrateToVersion91();
                case 92:
                    dbMigrations.migrateToVersion92();
                case 93:
                    dbMigrations.migrateToVersion93();
                case 94:
                    dbMigrations.migrateToVersion94();
                    // The last step; after it, control leaves the switch.
                    break;
            }
            // Run after the steps so that any table still missing is created in its current form.
            createTables(databaseSession);
            dbMigrations.setUserVersion(newVersion);
            databaseSession.commit();
        } catch (Exception e2) {
            Log.w("LibraryDataManager", "" + e2.getMessage(), e2);
            throw new RuntimeException(e2);
        } finally {
            // Runs on every exit, so a failure rolls the session back before the exception
            // propagates.
            databaseSession.rollback();
        }
        // Measured from just before the transaction began; the file backup is not included.
        Log.i("LibraryDataManager", "db migration duration : " + (System.currentTimeMillis() - currentTimeMillis) + "ms");
    }

}
