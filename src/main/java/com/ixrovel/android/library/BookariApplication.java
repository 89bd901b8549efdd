/*
 * Holds the process-wide state of the reader application. onCreate installs logging, crash
 * reporting, network and licence helpers. AppInitializer later fills appPath, libraryServices,
 * databaseSource and the library model, then calls initApplicationResources to create folders,
 * record app versions and build the DownloadService. Most getters simply forward to
 * libraryServices, so they work only after that start-up; getAppPreferences, isSyncReady and the
 * sync-service sets fall back while it is still null. It also sends the licence-named database to
 * appPath with a throttled error toast, maps file formats to icons, and posts analytics events on
 * the RxJava io scheduler.
 */
package com.ixrovel.android.library;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.preference.PreferenceDataStore;
import android.webkit.WebView;

import com.google.common.collect.ImmutableMap;
import com.hw.cookie.paths.StoragePaths;
import com.hw.cookie.files.FileNameUtils;
import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.dictionary.model.DictionaryRepository;
import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.cache.DocumentStore;
import com.hw.cookie.document.model.Permissions;
import com.hw.cookie.document.service.DocumentHelper;
import com.hw.cookie.document.service.AnnotationRepository;
import com.hw.cookie.document.service.DocumentCallback;
import com.hw.cookie.document.service.DocumentService;
import com.hw.cookie.drm.DRMException;
import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.hw.cookie.ebookreader.store.AnnotationStore;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.store.LayoutStore;
import com.hw.cookie.ebookreader.service.BookCollectionProvider;
import com.hw.cookie.ebookreader.manager.LibraryManager;
import com.hw.cookie.ebookreader.engine.adobe.DRMErrorType;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.FileFormat;
import com.hw.cookie.ebookreader.model.ResourceManager;
import com.hw.cookie.jdbc.DatabaseHelper;
import com.hw.cookie.notebook.model.ContentType;
import com.hw.cookie.synchro.service.SynchroService;
import com.hw.jpaper.platform.context.PlatformContext;
import com.ixrovel.EulaHolder;
import com.ixrovel.android.FeatureFlags;
import com.ixrovel.android.analytics.AnalyticsManager;
import com.ixrovel.android.branding.BrandingManager;
import com.ixrovel.android.cloud.services.SyncServiceType;
import com.ixrovel.android.config.AppConfiguration;
import com.ixrovel.android.library.activities.MnoActivityType;
import com.ixrovel.android.library.callbacks.LibraryComponent;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.library.services.DownloadService;
import com.ixrovel.android.library.services.LibraryServices;
import com.ixrovel.android.library.services.dropbox.DropboxManager;
import com.ixrovel.android.library.services.readerengines.AndroidReaderEngineProvider;
import com.ixrovel.android.library.util.MetadataReader;
import com.ixrovel.android.library.util.PackageUtils;
import com.ixrovel.android.license.LicenseManager;
import com.ixrovel.android.license.LicenseListener;
import com.ixrovel.android.license.marketing.MarketingManager;
import com.ixrovel.android.network.WebCookieProvider;
import com.ixrovel.android.utils.AppHelper;
import com.ixrovel.android.utils.CrashReporter;
import com.ixrovel.android.utils.DateFormatUtils;
import com.ixrovel.android.utils.NoMarketInstalledException;
import com.ixrovel.android.utils.ReaderSession;
import com.ixrovel.android.utils.RxErrorHandler;
import com.ixrovel.android.utils.StorageUtils;
import com.ixrovel.android.utils.intents.IntentFactory;
import com.ixrovel.android.utils.network.NetworkClient;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.bookari.Mimetypes;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.preferences.PreferencesService;
import com.ixrovel.cloud.share.CloudShareService;
import com.ixrovel.drm.DrmManager;
import com.ixrovel.librarydata.DatabaseHandle;
import com.ixrovel.library.component.Components;
import com.ixrovel.library.cache.CoverCache;
import com.ixrovel.library.services.readerengines.ReaderSDK;
import com.ixrovel.opds.feed.OpdsFeedManager;
import com.ixrovel.sync.session.SyncQueue;
import com.ixrovel.sync.session.SyncSession;
import com.ixrovel.util.CrashReports;
import com.ixrovel.util.Pair2;
import com.ixrovel.util.PerfTimer;
import com.ixrovel.util.StringResolver;
import com.ixrovel.util.UtilsRegistry;
import com.ixrovel.util.network.ClientDefaults;
import com.ixrovel.util.network.NetworkUtils;
import com.ixrovel.utils.DefaultStringResolver;
import com.ixrovel.utils.DefaultUtilsHook;
import com.ixrovel.utils.ImportCoverScheduleStrategy;
import com.ixrovel.utils.reader.ReaderPreferences;

import logging.core.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.impl.client.DefaultHttpClient;
import io.reactivex.schedulers.Schedulers;

public class BookariApplication extends Application implements LibraryComponent, StringResolver {

    /**
     * Set in onCreate and null before it. The static helpers getFormatIcon, logEvent and the
     * content loggers dereference it.
     */
    private static BookariApplication instance;
    /**
     * Assigned by AppInitializer. Every delegating getter below reads it without a null check,
     * while getAppPreferences, getPreferenceDataStore, isSyncReady, isCoverRegenerationPending and
     * the sync-service sets test it first.
     */
    public LibraryServices libraryServices;
    /**
     * Built at the end of initApplicationResources. parseBookInfos, and so loadBookInfos, needs it
     * to be set.
     */
    public DownloadService librarySynchronizer;
    public File appPath;
    public Book2 libraryModel;
    /**
     * Copied from libraryServices by AppInitializer before initApplicationResources hands it to
     * the DownloadService.
     */
    DatabaseHelper databaseSource;
    /**
     * Computed once by initLibraryDatabasePath from appPath at the first licence-database open. A
     * later change to appPath does not move it.
     */
    public String libraryDatabasePath;
    /**
     * Utils.
     */
    public AppHelper appHelper;
    /**
     * Map from a file format to its icon.
     */
    private static Map<FileFormat, Integer> formatIcons;
    /**
     * A flag indicating that the application was upgraded recently.
     */
    private boolean versionUpgraded;
    /**
     * Licence.
     */
    public LicenseManager licenseManager;
    public LicenseListener licenseState;
    private ResourceManager resourceManager;
    /**
     * The earliest moment at which another database-error toast may be shown. It starts at the
     * onCreate time, so the first failure always gets a toast.
     */
    private Date nextToastTime;
    private FileNameUtils mimeTypeRegistry;
    /**
     * Set by AppInitializer when loading preferences throws UnsatisfiedLinkError on Jelly Bean or
     * newer. checkSyncServices does nothing while it is true.
     */
    public boolean nativeLibsUnavailable;
    private boolean appReady;
    public float fontSizeScale = -1;
    /**
     * The book open in the reader, with its reader (set by the reader).
     */
    public ReaderSession readerSession;

    public static BookariApplication getInstance() {
        return instance;
    }

    /**
     * Replaces the map each time it runs. Formats without an entry, such as any not listed here,
     * make getFormatIcon return null.
     */
    private static void initFormatIcons() {
        formatIcons = new HashMap<>();
        formatIcons.put(FileFormat.PDF, R.drawable.ic_format_pdf);
        formatIcons.put(FileFormat.EPUB2, R.drawable.ic_format_epub);
        formatIcons.put(FileFormat.EPUB3, R.drawable.ic_format_epub3_file);
        formatIcons.put(FileFormat.CAPTURE, R.drawable.ic_format_web);
        formatIcons.put(FileFormat.ACSM, R.drawable.ic_format_acsm);
        formatIcons.put(FileFormat.LCPL, R.drawable.ic_format_lcpl);
    }

    /**
     * Returns null for null input or an unmapped format. The map is built lazily, and the format
     * is refreshed from the file's metadata before the lookup. This relies on instance having
     * libraryServices, because getReaderStore forwards to it.
     */
    public static Integer getFormatIcon(BookInfos bookInfos) {
        Integer resourceId = null;
        if (bookInfos != null) {
            if (formatIcons == null) {
                initFormatIcons();
            }
            FileFormat previousFormat = bookInfos.getFileFormat();
            // The format stored in bookInfos may be outdated, so the metadata is read again
            // through the reader engine. When the read returns null the existing format is kept.
            Pair2<Metadata2, String> metaData = MetadataReader.read(AndroidReaderEngineProvider.getInstance(), bookInfos);
            if(metaData != null){
                bookInfos.setMetadata(TypeMetadata.FORMAT, Collections.singleton(metaData.first));
                // The store is written only when the format really changed, for example from EPUB2
                // to EPUB3 after re-reading, so unchanged books cause no database update.
                if(previousFormat != bookInfos.getFileFormat()) {
                    instance.getReaderStore().update(bookInfos);
                }
            }
            resourceId = formatIcons.get(bookInfos.getFileFormat());
        }
        return resourceId;
    }

    public static void logEvent(String category, String label, String optValue) {
        instance.logEventWithValue(category, label, optValue, 1);
    }

    public static void logContentCreated(ContentType contentType) {
        instance.trackNoteAction(contentType, "Create");
    }

    public static void logContentOpened(ContentType contentType) {
        instance.trackNoteAction(contentType, "Open");
    }

    /**
     * Cover parsing is forced only when the saved strategy is ALWAYS; ON_DEMAND and any unreadable
     * setting give false.
     */
    public final BookInfos loadBookInfos(File file) {
        return parseBookInfos(file, getCoverImportStrategy() == ImportCoverScheduleStrategy.ALWAYS);
    }

    /**
     * Read a book and parse its metadata.
     *
     * @param file        the book file
     * @param forceImport force the cover parsing
     *
     * @return book metadata or null (if the file doesn't exist or can't be read)
     */
    private BookInfos parseBookInfos(File file, boolean forceImport) {
        if (file != null && file.exists()) {
            try {
                // Needs librarySynchronizer, which initApplicationResources creates. Exceptions
                // other than DRMException propagate to the caller.
                return librarySynchronizer.readBookInfos(file, forceImport);
            } catch (DRMException e) {
                Logger.error(e);
                // The report carries the file, the DRM and the DRM error type as context, and the
                // method then falls through to return null.
                CrashReports.report(
                        e,
                        ImmutableMap.<String, String>builder()
                                .put("file", ContextHelper.describe(file))
                                .put("DRM", ContextHelper.describe(e.getDrm()))
                                .put("DRMErrorType", ContextHelper.describe(e.getError())).build()
                );
            }
        }
        return null;
    }

    /**
     * Reads the enum name stored under "saveCovers". A missing key gives ON_DEMAND. A name that is
     * not a constant makes valueOf throw, which is logged and also yields ON_DEMAND.
     */
    public final ImportCoverScheduleStrategy getCoverImportStrategy() {
        SharedPreferences appPreferences = getAppPreferences();
        try {
            final String coverImportStrategy = appPreferences.getString("saveCovers", ImportCoverScheduleStrategy.ON_DEMAND.name());
            return ImportCoverScheduleStrategy.valueOf(coverImportStrategy);
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return ImportCoverScheduleStrategy.ON_DEMAND;
    }

    /**
     * Places every database path this context resolves under appPath instead of the default
     * database folder. A null appPath gives a path with no parent, which is relative.
     */
    @Override
    public File getDatabasePath(String name) {
        return new File(appPath, name);
    }

    /**
     * Only the first call fixes the path; later calls, with any name, keep it unchanged.
     */
    private void initLibraryDatabasePath(String name) {
        if (libraryDatabasePath == null) {
            File databasePath = getDatabasePath(name);
            libraryDatabasePath = databasePath.getAbsolutePath();

            Logger.debug("libraryDatabaseFilepath: " + libraryDatabasePath);
        }
    }

    /**
     * The window is pushed forward on every failure, shown or not. With failures at 0 s, 3 s and 7
     * s, only the first shows a toast: the deadline moves to 5 s, then 8 s, then 12 s. A toast is
     * posted to the main looper, so this may run on any thread.
     */
    private void showDatabaseErrorToast() {
        if (new Date().after(nextToastTime)) {
            new Handler(getMainLooper()).post(new DatabaseUnavailableToast(this));
        }
        nextToastTime = new Date(new Date().getTime() + 5000L);
    }

    /**
     * Opens the library database from the application path; other databases use the default location.
     *
     * @param name         database file name
     * @param mode         open mode
     * @param factory      cursor factory
     * @param errorHandler error handler
     *
     * @return database
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // Only the database named like the licence file is opened by absolute path under appPath,
        // and it is created when missing.
        if (name.equals(licenseManager.getLicenceFileName())) {
            initLibraryDatabasePath(name);
            try {
                return SQLiteDatabase.openDatabase(libraryDatabasePath, factory, mode | SQLiteDatabase.CREATE_IF_NECESSARY, errorHandler);
            } catch (SQLiteException e) {
                showDatabaseErrorToast();
                // When the real file cannot be opened, the caller gets a separate database named
                // with a ".dummy" suffix from the inherited implementation instead of an
                // exception, and the user sees the toast.
                return super.openOrCreateDatabase(name + ".dummy", mode, factory, errorHandler);
            }
        }
        return super.openOrCreateDatabase(name, mode, factory, errorHandler);
    }

    /**
     * Opens the library database from the application path; other databases use the default location.
     *
     * @param name    database file name
     * @param mode    open mode
     * @param factory cursor factory
     *
     * @return database
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // Before onCreate creates licenseManager, every name takes the inherited path.
        if (licenseManager != null && name.equals(licenseManager.getLicenceFileName())) {
            initLibraryDatabasePath(name);
            try {
                return SQLiteDatabase.openDatabase(libraryDatabasePath, factory, mode | SQLiteDatabase.CREATE_IF_NECESSARY);
            } catch (SQLiteException e) {
                showDatabaseErrorToast();
                return super.openOrCreateDatabase(name + ".dummy", mode, factory);
            }

        }
        return super.openOrCreateDatabase(name, mode, factory);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can be loaded during start-up.
        MultiDex.install(this);
    }

    /**
     * Init singletons.
     */
    @Override
    @SuppressWarnings("all")
    public void onCreate() {
        super.onCreate();
        Logger.plant(new LogcatLogTree());
        // Without resources the process is killed right away instead of continuing with an
        // unusable application.
        if (getResources() == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // The resolver is created first so that resolve and lookup work for everything installed
        // afterwards.
        errorHandler = new DefaultStringResolver(this);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        UtilsRegistry.hook = new DefaultUtilsHook();

        appReady = false;
        // Published before the licence manager and helpers below, so code they run can already
        // reach getInstance.
        instance = this;

        // Initialize Licence Manager.
        licenseManager = new LicenseManager(this);

        PerfTimer perf = new PerfTimer("BookariApplication", "onCreate");
        final DefaultHttpClient httpClient = new DefaultHttpClient();
        Schedulers.io().scheduleDirect(new RxErrorHandler(this));
        CrashReports.reporter = new CrashReporter(this);
        perf.lap("initBugSnag");
        EulaHolder.eulaPresenter = new FeatureFlags();
        NetworkUtils.provider = new NetworkClient();

        // Uses reflection to set the canonical-path cache timeout to Long.MAX_VALUE where that
        // platform class exists. On runtimes without it the exception is only logged as a warning.
        try {
            Class<?> class1 = Class.forName("org.apache.harmony.luni.internal.io.FileCanonPathCache");
            java.lang.reflect.Method method = class1.getDeclaredMethod("setTimeout", Long.TYPE);
            method.invoke(null, Long.MAX_VALUE);
        } catch (Exception e) {
            Logger.warn("Failed to set timeout for FileCanonPathCache (cf File.getCanonicalPath)");
        }

        Permissions.setLabels(new PermissionLabels());

        // setWebContentsDebuggingEnabled exists only from KitKat on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }

        // Starting the throttle at the current time lets the first database error show its toast.
        nextToastTime = new Date();

        // Local resources
        perf.lap("Some inits");

        resourceManager = new ResourceManager();

        DateFormatUtils.initialize(this);
        perf.finish();
    }

    /**
     * Each label is looked up through getString at call time, so it follows the current locale
     * resources.
     */
    private final class PermissionLabels implements Permissions.Labels {

        @Override
        public final String getLimitedLabel() {
            return getString(R.string.document_permissions_limited);
        }

        @Override
        public final String getAllowedLabel() {
            return getString(R.string.document_permissions_allowed);
        }

        @Override
        public final String getNotAllowedLabel() {
            return getString(R.string.document_permissions_notAllowed);
        }

        @Override
        public final String getUntilLabel() {
            return getString(R.string.document_permissions_until);
        }
    }

    /**
     * Creates the metadata folders and initializes the library services.
     */
    void initApplicationResources() {
        // Needs appPath, licenseManager, libraryServices and databaseSource to be set, which
        // AppInitializer does before calling it.
        PerfTimer perfTimer = new PerfTimer("BookariApplication", "initApplicationResources");
        // Initialize metadata folder

        File metadataPath = new File(appPath, ".metadata");
        boolean result = metadataPath.mkdirs();
        // mkdirs also returns false for an existing directory, so an error is logged only when the
        // folder is still missing afterwards.
        if (!result && !metadataPath.exists()) {
            Logger.error("Failed to create " + metadataPath.getAbsolutePath());
        }
        // The cover cache is reset before init, so a repeated call points it at the current
        // metadata folder.
        CoverCache.reset();
        CoverCache.init(metadataPath.getAbsolutePath());

        File userPath = new File(appPath, ".user");
        result = userPath.mkdirs();
        if (!result && !userPath.exists()) {
            Logger.error("Failed to create " + userPath.getAbsolutePath());
        }

        // An empty ".nomedia" file in each folder keeps the Android media scanner from indexing
        // covers and user data. createNewFile returns false when the file already exists, which is
        // not treated as an error.
        for (File dir : new File[]{metadataPath, userPath}) {
            File nomediaFile = new File(dir, ".nomedia");
            try {
                if (!nomediaFile.createNewFile() && !nomediaFile.exists()) {
                    Logger.error("Failed to create nomedia file: " + nomediaFile.getAbsolutePath());
                }
            } catch (IOException e) {
                Logger.error("Error creating nomedia empty file: " + e.getMessage());
            }
        }
        perfTimer.lap("initMetadataFolders");

        // init JPaper toolkit
        if (PlatformContext.instance == null) {
            // The platform context is shared across the process and created only when absent.
            PlatformContext.instance = new PlatformContext();
            perfTimer.lap("JPaperToolkit");
        }

        // Defines user.

        String userId = licenseManager.getNotesDbName();
        WebCookieProvider cookieProvider = new WebCookieProvider(this);
        ClientDefaults.instance = new ClientDefaults(userId, cookieProvider);

        // The stored licence is applied first, then refreshIfStale may update it.
        licenseManager.applyLicense(licenseManager.loadLicense());

        licenseManager.refreshIfStale();

        // Detects app version upgrade
        SharedPreferences preferences = getPreferences();
        // A stored value of 0, the default when the key is missing, marks an installation that has
        // never recorded a version.
        int initialVersion = preferences.getInt("appInitialVersion", 0);
        int latestVersion = preferences.getInt("appLatestVersion", 0);

        // Treated as the first use when the app preferences hold no "CAN_USE_ADOBE_DRM" key. It
        // reads getSettings, so libraryServices must already exist.
        boolean firstUse = !getSettings().application.getAppPreferences().contains("CAN_USE_ADOBE_DRM");

        // On a first run both keys get the constant 49 and no upgrade is flagged.
        if (initialVersion == 0) {
            // First run.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("appInitialVersion", 49);
            editor.putInt("appLatestVersion", 49);
            editor.apply();
            if (firstUse) {
                getSettings();
            }
        } else if (49 != latestVersion) {
            // Upgrade detected.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("appLatestVersion", 49);
            editor.apply();

            if (firstUse) {
                getSettings();
            }

            versionUpgraded = true;
        }

        // Initialize the file extension map.
        mimeTypeRegistry = new FileNameUtils();
        FileNameUtils.addMimeType(Mimetypes.EPUB.mimetype, new String[]{Mimetypes.EPUB.extension});
        FileNameUtils.addMimeAlias("application/epub", Mimetypes.EPUB.mimetype);
        FileNameUtils.addMimeType(Mimetypes.LCPL.mimetype, new String[]{Mimetypes.LCPL.extension});

        // Registered with no extensions, so the type is known but no file name maps to it.
        FileNameUtils.addMimeType("application/x-annotation", new String[0]);

        initFilesDirs();

        // Initialize the file format icons.
        initFormatIcons();

        // Built last because it needs the registry, the reader engine provider and databaseSource
        // prepared above.
        librarySynchronizer =
                new DownloadService(this,
                        AndroidReaderEngineProvider.getInstance(),
                        mimeTypeRegistry,
                        databaseSource);
        perfTimer.lap("initLibrarySynchronizer");
        perfTimer.finish();
    }

    /**
     * Was the application just upgraded?
     *
     * @return true if the application was upgraded, false otherwise
     */
    public final boolean consumeVersionUpgrade() {
        // Reads and clears the flag, so a caller sees true at most once per detected upgrade in a
        // process.
        boolean upgraded = versionUpgraded;
        versionUpgraded = false;
        return upgraded;
    }

    @Override
    public final DrmManager getDrmManager() {
        return libraryServices.drmManager;
    }

    /**
     * When getFilesDir returns null it logs and leaves StoragePaths unchanged. Otherwise it
     * creates the files folder and a "Digital Editions" folder under the storage root and records
     * both roots.
     */
    public final void initFilesDirs() {
        File path = getFilesDir();
        if (path == null) {
            Logger.error("getFilesDir returns null");
            return;
        }

        String pathName = path.getAbsolutePath();
        String storageRoot = StorageUtils.getStorageRoot();

        new File(pathName).mkdirs();
        new File(storageRoot + File.separator + "Digital Editions").mkdirs();

        StoragePaths.filesPath = StoragePaths.create(pathName);
        StoragePaths.digitalEditionsPath = StoragePaths.create(storageRoot);
    }

    /**
     * Private preferences file "preferences". It stores the app version keys and is the fallback
     * for getAppPreferences.
     */
    public final SharedPreferences getPreferences() {
        return getSharedPreferences("preferences", MODE_PRIVATE);
    }

    public final SharedPreferences getAppPreferences() {
        // Before libraryServices exists this returns the plain "preferences" file; afterwards it
        // returns the service's preferences, which also serve as the PreferenceDataStore below.
        return libraryServices != null ? libraryServices.preferences : getPreferences();
    }

    public final PreferenceDataStore getPreferenceDataStore() {
        return libraryServices != null ? libraryServices.preferences : null;
    }


    public final ReaderSDK getEpubReaderSdk() {
        ReaderSDK defaultReader = getPlatformReaderSdk();
        SharedPreferences preferences = getAppPreferences();
        // The reader is stored as an id under "EPUB3Reader". When unset, the platform default id
        // is used, and ReaderSDK.from maps it back.
        return ReaderSDK.from(preferences.getInt("EPUB3Reader", defaultReader.id));
    }

    public static ReaderSDK getDefaultReaderSdk() {
        return ReaderSDK.UNKNOWN;
    }

    public final void setEpubReaderSdk(ReaderSDK readerSDK) {
        SharedPreferences preferences = getAppPreferences();
        preferences.edit().putInt("EPUB3Reader", readerSDK.id).apply();
    }

    public static ReaderSDK getPlatformReaderSdk() {
        // Readium is chosen only when the app is not in demo mode and cloud use is enabled;
        // otherwise RMSDK. This needs the presenter set in onCreate.
        boolean newReader = (!EulaHolder.eulaPresenter.isDemoMode() && EulaHolder.eulaPresenter.isCloudEnabled());
        return newReader ? ReaderSDK.READIUM : ReaderSDK.RMSDK;
    }

    public final void saveAdobeLogin(String username, String password, DRMErrorType drmError) {
        // The previous login and password are always saved. "adobeLogin" keeps the username only
        // when the DRM error is NONE; otherwise null is written, which removes the key.
        getAppPreferences().edit().
                putString("adobeLogin", drmError == DRMErrorType.NONE ? username : null).
                putString("adobePreviousLogin", username).
                putString("adobePreviousPassword", password).apply();
    }

    /**
     * This and the following getters forward to libraryServices without a null check, so they may
     * be called only after AppInitializer has assigned it.
     */
    public final BookInfosLookup getReaderStore() {
        return libraryServices.getBookInfosLookup();
    }

    public final AnnotationManager getEbookStore() {
        return libraryServices.getAnnotationManager();
    }

    public final AnnotationRepository<Annotation> getAnnotationRepository() {
        return libraryServices.getAnnotationRepository();
    }

    public final LayoutStore getLayoutStore() {
        return libraryServices.getLayoutStore();
    }

    public final AnnotationStore getPageStore() {
        return libraryServices.getBookReaderCollection();
    }

    public final DictionaryRepository getDictionaryModel() {
        return libraryServices.getDictionaryService();
    }

    public final DocumentCallback<BookInfos> getBookInfosRepository() {
        return libraryServices.getBookStore();
    }

    public final DocumentCallback<Annotation> getNotesRepository() {
        return libraryServices.getAnnotationStore();
    }

    public final OpdsFeedManager getOpdsModel() {
        return libraryServices.getOpdsService();
    }

    @Override
    public final CloudService getCloudService() {
        return libraryServices.getCloudService();
    }

    @Override
    public final BookInfosLookup getBookInfosLookup() {
        return libraryServices.getBookInfosLookup();
    }

    @Override
    public final DocumentService<BookInfos> getBookService() {
        return libraryServices.getBookService();
    }

    @Override
    public final DocumentHelper<Annotation> getDocumentHelper() {
        return libraryServices.getDocumentHelper();
    }

    @Override
    public final DocumentService<Annotation> getAnnotationService() {
        return libraryServices.getAnnotationService();
    }

    @Override
    public final AnnotationManager getAnnotationManager() {
        return libraryServices.getAnnotationManager();
    }

    @Override
    public final BookCollectionProvider getBookCollection() {
        return libraryServices.getBookCollection();
    }

    @Override
    public final AnnotationStore getBookReaderCollection() {
        return libraryServices.getBookReaderCollection();
    }

    @Override
    public final DictionaryRepository getDictionaryService() {
        return libraryServices.getDictionaryService();
    }

    @Override
    public final DocumentCallback<BookInfos> getBookStore() {
        return libraryServices.getBookStore();
    }

    @Override
    public final DocumentCallback<Annotation> getAnnotationStore() {
        return libraryServices.getAnnotationStore();
    }

    @Override
    public final OpdsFeedManager getOpdsService() {
        return libraryServices.getOpdsService();
    }

    @Override
    public final CloudShareService getCloudShareService() {
        return libraryServices.getCloudShareService();
    }

    @Override
    public final LibraryManager getLibraryManager() {
        return libraryServices.getLibraryManager();
    }

    @Override
    public final SynchroService getSynchroService() {
        return libraryServices.getSynchroService();
    }

    @Override
    public final void resetCloudAccount() {
        libraryServices.resetCloudAccount();
    }

    @Override
    public final void assignOwnerUuid(int ownerUuid) {
        libraryServices.assignOwnerUuid(ownerUuid);
    }

    @Override
    public final DatabaseHandle getDatabaseHandle() {
        return libraryServices.getDatabaseHandle();
    }

    /** The books as stored in the database. */
    public final DocumentStore<BookInfos> getDocumentStore() {
        return libraryServices.getDocumentStore();
    }

    /** The preferences and the cloud subscription that decide what the app may use. */
    public final AppConfiguration getConfiguration() {
        // A new AppConfiguration is built on each call from this application and the branding
        // manager's current subscription.
        return new AppConfiguration(this, libraryServices.brandingManager.subscription);
    }

    public final BrandingManager getSettings() {
        return libraryServices.brandingManager;
    }

    public final MarketingManager getMarketingManager() {
        return libraryServices.marketingManager;
    }

    public final PreferencesService getPreferencesService() {
        return libraryServices.preferencesService;
    }

    public final CloudShareService getShareService() {
        return libraryServices.getCloudShareService();
    }

    public final LibraryManager getCollectionStore() {
        return libraryServices.getLibraryManager();
    }

    public final SynchroService getSynchroRepository() {
        return libraryServices.getSynchroService();
    }

    @Override
    public final DropboxManager getServicesBridge() {
        return null;
    }

    /**
     * False while libraryServices is missing, so callers such as startAnalytics can test readiness
     * early in start-up.
     */
    public final boolean isSyncReady() {
        return libraryServices != null && libraryServices.isReady();
    }

    public final void stopSync() {
        libraryServices.stopSync();
    }

    public final boolean isCoverRegenerationPending() {
        return libraryServices != null && libraryServices.coverRegenerationPending;
    }

    public final void setCoverRegenerationPending(boolean pending) {
        libraryServices.coverRegenerationPending = pending;
    }

    /**
     * Interface entry point that triggers the same library refresh as refreshLibrary.
     */
    @Override public final void refresh() { refreshLibrary(); }

    public final void refreshLibrary() {
        libraryServices.refresh();
    }

    public final ReaderPreferences getReaderPreferences() {
        return libraryServices.readerPreferences;
    }

    @Override
    public final Set<SyncServiceType> getEnabledSyncServices() {
        if (libraryServices != null) {
            return libraryServices.getEnabledSyncServices();
        }
        // A new empty set is returned each time services are missing, so callers may modify it
        // without affecting anything else.
        return new HashSet<>();
    }

    @Override
    public final Set<SyncServiceType> getAvailableSyncServices() {
        if (libraryServices != null) {
            return libraryServices.getAvailableSyncServices();
        }
        return new HashSet<>();
    }

    public final void checkSyncServices() {
        if (!nativeLibsUnavailable) {
            isSyncReady();
        }
    }

    /**
     * Set only after startAnalytics really creates the manager. A refused start, for missing sync
     * or no consent, is retried on the next page view.
     */
    private boolean analyticsStarted;
    public AnalyticsManager analytics;

    void startAnalyticsIfNeeded() {
        if (!analyticsStarted) {
            startAnalytics();
        }
    }

    /**
     * It starts nothing until sync is ready and the "personalDataCollect" preference, true by
     * default, allows it. It does not check analyticsStarted, so a direct call replaces any
     * existing manager.
     */
    public void startAnalytics() {
        if (!isSyncReady()) {
            return;
        }

        boolean isAnalyticsPermitted = getAppPreferences().getBoolean("personalDataCollect", true);

        if (!isAnalyticsPermitted) {
            return;
        }

        analytics = new AnalyticsManager(this, libraryModel);
        analyticsStarted = true;
    }

    /**
     * analyticsStarted stays true here, so startAnalyticsIfNeeded will not restart tracking; only
     * a direct startAnalytics call does.
     */
    public final void stopAnalytics() {
        if (analytics != null) {
            Logger.info("Stop traking");
            analytics.trackers.clear();
            analytics = null;
        }
    }

    public final void trackPageView(String pageName) {
        // The tracker runs on the RxJava io scheduler, off the caller's thread, and may start
        // analytics itself.
        Schedulers.io().scheduleDirect(new PageViewTracker(this, pageName));
    }

    /**
     * The event is queued on the io scheduler. logEvent and the content loggers pass 1 as the
     * value, and note actions use category "Note" with the content type as the optional value.
     */
    public final void logEventWithValue(String category, String label, String optValue, int value) {
        Schedulers.io().scheduleDirect(new TrackEventTask(this, category, label, optValue, value));
    }

    private void trackNoteAction(ContentType contentType, String action) {
        logEventWithValue(MnoActivityType.Note.name(), action, contentType.name(), 1);
    }

    @Override
    public void onTerminate() {
        Logger.debug("*** onTerminate");
        if (analytics != null) {
            Logger.info("Stop before app close");
        }

        super.onTerminate();
    }

    public final void openLibraryPage() {
        startExternalIntent(libraryModel.libraryUrl);
    }

    public void startExternalIntent(String libraryUrl) {
        try {
            Intent i = IntentFactory.create(this, libraryUrl);
            // Starting an activity from the application context, not an Activity, requires
            // FLAG_ACTIVITY_NEW_TASK. A missing market or target activity is only logged.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } catch (NoMarketInstalledException e) {
            Logger.info(e, "NoMarketInstalledException");
        } catch (ActivityNotFoundException e) {
            Logger.info(e, "ActivityNotFoundException");
        }
    }

    /**
     * True whenever the licence is not blocked. A blocked licence still passes when the package
     * "com.ixrovel.reader.android.oemkey" is installed.
     */
    public final boolean hasOemLicenseKey() {
        if (!licenseManager.isBlocked()) {
            return true;
        }
        return PackageUtils.isInstalled(this, "com.ixrovel.reader.android.oemkey");
    }

    @Override
    public final void attachToContext(@NonNull Context ctx, PostInitTasksManager callback) {
        libraryServices.attachToContext(ctx, callback);
    }

    @Override
    public final String resolve(String id) {
        // Forwards to the DefaultStringResolver created at the start of onCreate.
        return errorHandler.resolve(id);
    }

    @Override
    public final String lookup(String id, String defValue) {
        return errorHandler.lookup(id, defValue);
    }

    public final Components.AppComponent getAppComponent() {
        return libraryServices.getAppComponent();
    }

    public final SyncSession getSyncSession() {
        return libraryServices.getSyncSession();
    }

    public final SyncQueue getSyncQueue() {
        return libraryServices.getSyncQueue();
    }

    public final void setSyncInterval(int syncIntervalInMin) {
        libraryServices.setSyncInterval(syncIntervalInMin);
    }

    /**
     * Resolver behind resolve and lookup, created at the start of onCreate.
     */
    private StringResolver errorHandler;

    public final String getErrorMessage() {
        return getString(R.string.error);
    }

    public final String getDownloadErrorMessage() {
        return getString(R.string.downloading_error);
    }

    /**
     * Returns this application itself, typed only as its StringResolver interface.
     */
    public final StringResolver asCallbacks() {
        return this;
    }
}
