/*
 * Owns the library's database and services through a fixed life cycle. The constructor makes the
 * preferences and passes their settings to LibraryDataManager. initialize picks the database file
 * and makes the open helper and the managers. load builds the stores, opens the database, loads
 * the data and marks the library ready; onDatabaseReady builds the cloud services that the sync
 * methods forward to. The inherited fields database, dbFile, bookCollection, cloudService and
 * ready carry the state from one step to the next.
 */
package com.ixrovel.android.library.services;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.hw.cookie.document.cache.DocumentStore;
import com.hw.cookie.document.service.AnnotationRepository;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.store.LayoutStore;
import com.hw.cookie.jdbc.DatabaseHelper;
import com.hw.jpaper.meta.DocumentInfo;
import com.ixrovel.android.auth.CloudLoginHandler;
import com.ixrovel.android.branding.BrandingManager;
import com.ixrovel.android.cloud.avatar.AvatarLoader;
import com.ixrovel.android.cloud.sharing.SharedBooksService;
import com.ixrovel.android.cloud.services.SyncServiceType;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.PostInitTasksManager;
import com.ixrovel.android.library.callbacks.LibraryComponent;
import com.ixrovel.android.library.cursor.SQLiteJdbcTemplate;
import com.ixrovel.android.library.db.DbMigrations;
import com.ixrovel.android.library.db.DbUtils;
import com.ixrovel.android.library.services.dropbox.DropboxManager;
import com.ixrovel.android.library.services.readerengines.AndroidReaderEngineProvider;
import com.ixrovel.android.license.marketing.MarketingManager;
import com.ixrovel.android.note.util.NoteFileManager;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.preferences.PreferencesService;
import com.ixrovel.cloud.revision.UserRevisions;
import com.ixrovel.drm.DrmManager;
import com.ixrovel.library.component.Components;
import com.ixrovel.librarydata.LibraryDataManager;
import com.ixrovel.sync.session.SyncQueue;
import com.ixrovel.sync.session.SyncSession;
import com.ixrovel.utils.reader.ReaderPreferences;

import java.io.File;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The library's services on this device: its SQLite database (created and migrated by
 * {@link DbMigrations}), the stores over it ({@link LibraryDataManager}), the preferences, DRM,
 * branding and marketing managers. Made by the app's initialization; {@link #load()} opens the
 * database and loads the data, after which the library is ready.
 */
public final class LibraryServices extends LibraryDataManager implements LibraryComponent, Components.AppComponent {
    /** The schema version that {@link LibraryDataManager#migrateDatabase} brings a database to. */
    public static final int DATABASE_VERSION = 94;

    private final BookariApplication app;
    public final LibraryPreferences preferences;
    public DrmManager drmManager;
    public BrandingManager brandingManager;
    public MarketingManager marketingManager;
    public PreferencesService preferencesService;
    public ReaderPreferences readerPreferences;
    public boolean coverRegenerationPending;
    /** Adds book files of this device to the library. */
    public final BookImportService fileManager;
    /** The shared sign-in state of the cloud account. */
    public final CloudLoginHandler cloudLoginHandler = new CloudLoginHandler();
    private LibraryOpenHelper openHelper;

    public LibraryServices(BookariApplication app) {
        this(app, new LibraryPreferences(app.getPreferences()));
    }

    /**
     * Private so one LibraryPreferences serves both super and the field: super must be the first
     * call, so the instance comes in as a parameter.
     */
    private LibraryServices(BookariApplication app, LibraryPreferences preferences) {
        super(preferences.settings);
        this.app = app;
        this.preferences = preferences;
        // fileManager exists from construction, before initialize or load has run.
        fileManager = new BookImportService(app);
    }

    /**
     * Makes the managers and the database access; the database itself is opened by {@link #load()}.
     */
    public final void initialize() {
        // The licence strategy's migration runs before the database path is taken from the licence
        // file name.
        app.licenseManager.strategy.migrateDatabase();
        dbFile = app.getDatabasePath(app.licenseManager.getLicenceFileName());
        // Only the file's name is given: SQLiteOpenHelper resolves it in the app's database
        // folder, where dbFile also points.
        openHelper = new LibraryOpenHelper(app, dbFile.getName());
        database = new SQLiteJdbcTemplate(openHelper);
        readerPreferences = new ReaderPreferences();
        drmManager = new DrmManager(app);
        brandingManager = new BrandingManager(app);
        marketingManager = new MarketingManager(app);
    }

    /**
     * Null until initialize has run.
     */
    public final DatabaseHelper getDatabaseHelper() {
        return database;
    }

    /**
     * Opens the database (creating or migrating it), builds the stores over it and loads the
     * library's data; the library is ready after it.
     *
     * @throws DatabaseVersionException when the database was made by a newer version of the app
     */
    public final synchronized void load() {
        // The stores first: creating or migrating the database uses their DAOs.
        if (bookCollection == null) {
            // The stores are made only once; a refresh reuses them.
            createServices(database, null);
        }
        // The first open compares the file's stored version with DATABASE_VERSION. A new file goes
        // to onCreate, version 90 goes to onUpgrade(90, 94), and version 95 goes to onDowngrade,
        // which throws and leaves ready false.
        openHelper.getWritableDatabase();
        loadLibraryData();
        // Set only after every step has succeeded; attachToContext and refresh both read it.
        ready = true;
    }

    /** Reloads the library's data from the database. */
    public final void refresh() {
        // Before the first successful load this does nothing, so it never starts the first load.
        if (ready) {
            load();
        }
    }

    @Override
    public final void onDatabaseReady(DatabaseHelper database, DocumentInfo documentInfo) {
        // A new CloudService is built on each call, over the same settings as the stores.
        cloudService = new CloudService(this, settings);
        cloudService.resources = app;
        cloudService.listener = brandingManager;
        cloudShareService = new SharedBooksService(cloudShareDao, cloudShareStore, cloudService, getBookInfosLookup(),
                getAnnotationManager(), annotationSynchroService, getLibraryManager(), new UserRevisions(),
                AvatarLoader.getInstance(), AndroidReaderEngineProvider.getInstance(), app);
        // Notes are wired to the annotation manager and the sync service in the same step that
        // builds the cloud services.
        NoteFileManager.init(getAnnotationManager(), getSynchroService());
    }

    /** The books as stored in the database. */
    public final DocumentStore<BookInfos> getDocumentStore() {
        return bookDao;
    }

    public final AnnotationRepository<Annotation> getAnnotationRepository() {
        return annotationCollectionService2;
    }

    public final LayoutStore getLayoutStore() {
        return displayOptionsDao;
    }

    /**
     * cloudService is set by onDatabaseReady; this method and the three forwarders below need that
     * to have run.
     */
    public final void stopSync() {
        cloudService.stopSync();
    }

    public final SyncSession getSyncSession() {
        return cloudService.getSyncSession();
    }

    public final SyncQueue getSyncQueue() {
        return cloudService.getSyncQueue();
    }

    public final void setSyncInterval(int syncIntervalInMin) {
        cloudService.setSyncInterval(syncIntervalInMin);
    }

    public final Components.AppComponent getAppComponent() {
        return this;
    }

    /** The app's only sync service is its cloud, enabled while the account is. */
    @Override
    public final Set<SyncServiceType> getEnabledSyncServices() {
        // Before onDatabaseReady, or with the account off, this is empty; it never holds more than
        // the one cloud type.
        return cloudService != null && cloudService.isEnabled()
                ? EnumSet.of(SyncServiceType.BOOKARI_CLOUD) : Collections.<SyncServiceType>emptySet();
    }

    @Override
    public final Set<SyncServiceType> getAvailableSyncServices() {
        // Available whatever the account's state, unlike the enabled set.
        return EnumSet.of(SyncServiceType.BOOKARI_CLOUD);
    }

    /** Starts the data loading of the given screen unless the library is ready. */
    @Override
    public final void attachToContext(@NonNull Context context, PostInitTasksManager postInitTasksManager) {
        // Once the library is ready, attaching another screen starts no new load.
        if (!ready) {
            postInitTasksManager.start();
        }
    }

    @Override
    public final DropboxManager getServicesBridge() {
        return null;
    }

    @Override
    public final DrmManager getDrmManager() {
        return drmManager;
    }

    /**
     * The library database file: created with the current schema, migrated from an older one; one
     * made by a newer app is refused.
     */
    private final class LibraryOpenHelper extends SQLiteOpenHelper {
        LibraryOpenHelper(Context context, String name) {
            // DATABASE_VERSION is the value SQLiteOpenHelper compares the file's stored version
            // against.
            super(context, name, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            DbUtils session = new DbUtils(db);
            // A new file goes through createDatabase with a migrations object over the same
            // session.
            createDatabase(session, new DbMigrations(app, session, db));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DbUtils session = new DbUtils(db);
            // Both the file's version and the app's version are passed, so migrateDatabase knows
            // the range to bring the file across.
            migrateDatabase(session, new DbMigrations(app, session, db), oldVersion, newVersion);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Replaces SQLiteOpenHelper's default downgrade failure with an exception that
            // DataLoadingTask recognizes, with the file's version passed first.
            throw new DatabaseVersionException(oldVersion, newVersion);
        }
    }

    /**
     * The database is of a newer schema than this app knows.
     */
    public static final class DatabaseVersionException extends RuntimeException {
        /**
         * The version stored in the file, for example 95.
         */
        public final int databaseVersion;
        /**
         * The app's DATABASE_VERSION at the time of the open, for example 94.
         */
        public final int appVersion;

        DatabaseVersionException(int databaseVersion, int appVersion) {
            super("Database version " + databaseVersion + " is newer than " + appVersion);
            this.databaseVersion = databaseVersion;
            this.appVersion = appVersion;
        }
    }
}
