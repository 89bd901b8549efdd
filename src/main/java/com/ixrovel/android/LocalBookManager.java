/*
 * Installs and loads the one bundled course book. A lazily made singleton keeps the book's path in
 * app-private files storage. openSingleBook copies the EPUB asset there unless an intact copy is
 * present, loads it through the library synchronizer and, for a fresh copy, records size and
 * checksum and clears its DRM fields before saving it to the reader store. refresh later rereads
 * that record by path, and bookInfos holds the latest result for callers.
 */
package com.ixrovel.android;

import android.content.Intent;

import com.google.common.collect.ImmutableMap;
import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.drm.DRM;
import com.hw.cookie.drm.DRMException;
import com.hw.cookie.drm.DrmInfo;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.BookPermissions;
import com.hw.util.ChecksumUtils;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.prefs.activities.EditIxrovelSyncPreferences;
import com.ixrovel.util.CrashReports;
import com.ixrovel.util.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;
import timber.log.Timber;
public final class LocalBookManager {
    /**
     * getExtension returns the part after the last dot, so the file is named book.epub.
     */
    private static final String bookFileName = "book." + org.apache.commons.io.FilenameUtils.getExtension("3247_9782700562491.epub");
    /**
     * Guarded by the class lock in getInstance and peekInstance.
     */
    private static LocalBookManager instance;
    private final BookariApplication application;
    /**
     * Null until openSingleBook or refresh succeeds; a DRMException leaves the earlier value in
     * place.
     */
    public BookInfos bookInfos;
    public final File localBookFile;

    private LocalBookManager(BookariApplication application) {
        this.application = application;
        this.localBookFile = canonicalize(new File(application.getFilesDir(), bookFileName));
    }

    /**
     * The static synchronized method and the inner block take the same class lock, which is
     * reentrant; the first caller's application is kept and later arguments are ignored.
     */
    public static synchronized LocalBookManager getInstance(BookariApplication application) {
        LocalBookManager localBookManager;
        synchronized (LocalBookManager.class) {
            if (instance == null) {
                instance = new LocalBookManager(application);
            }
            localBookManager = instance;
        }
        return localBookManager;
    }

    /** Makes the manager of the running application if it is not made yet. */
    public static void init() {
        getInstance(BookariApplication.getInstance());
    }

    /** The manager, made by {@link #init()} or {@link #getInstance(BookariApplication)}. */
    public static LocalBookManager getInstance() {
        return getInstance(BookariApplication.getInstance());
    }

    /**
     * Returns null rather than creating the manager when none exists yet.
     */
    public static synchronized LocalBookManager peekInstance() {
        LocalBookManager localBookManager;
        synchronized (LocalBookManager.class) {
            localBookManager = instance;
        }
        return localBookManager;
    }

    /**
     * If resolving fails, the plain path is used so construction never throws.
     */
    private static File canonicalize(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            return file;
        }
    }

    /**
     * Order: a missing or empty file needs a copy; a file holding an LCP licence is kept; a file
     * that can't be read as a zip is replaced; otherwise only a checksum equal to the expected one
     * keeps it.
     */
    private boolean needsExtraction() {
        if (!localBookExists()) {
            return true;
        }
        try {
            ZipUtils.Companion companion = ZipUtils.COMPANION;
            // A book that carries an LCP license is kept as it is
            if (ZipUtils.Companion.hasEntries(this.localBookFile, new String[]{"META-INF/license.lcpl"})) {
                return false;
            }
        } catch (Exception e) {
            return true;
        }
        // Any other content, such as a truncated copy, fails the comparison and is replaced.
        String checksum = ChecksumUtils.computeChecksum(this.localBookFile);
        if (StringUtils.equals(checksum, "md5://a98faa464bb2b9a13ca78816ef344418")) {
            return false;
        }
        return true;
    }

    private boolean localBookExists() {
        // A zero-length file counts as missing, so an empty file left by a failed copy gets copied
        // again.
        return this.localBookFile.exists() && (this.localBookFile.length() > 0);
    }

    public final void openSingleBook() {
        Timber.d("LocalBookPath: " + this.localBookFile);
        Timber.d("LocalBookPath file length: " + this.localBookFile.length());
        Timber.d("isFileExists: " + localBookExists());
        // True whenever a copy was attempted in this call, even if it failed, so the later steps
        // treat the file on disk as freshly installed.
        boolean isInstalled;
        if (needsExtraction()) {
            Timber.d("extractBookFromAssets: " + this.localBookFile);
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                inputStream = this.application.getAssets().open("3247_9782700562491.epub");
                // FileOutputStream truncates any existing file before the asset bytes are written.
                outputStream = new FileOutputStream(this.localBookFile);
                Timber.d("extractBookFromAssets, nbBytes: " + org.apache.commons.io.IOUtils.copyLarge(inputStream, outputStream));
            } catch (IOException e) {
                Timber.d(e, "extractBookFromAssets: failed");
            } finally {
                // closeQuietly tolerates null, which covers an asset that could not be opened.
                org.apache.commons.io.IOUtils.closeQuietly(inputStream);
                org.apache.commons.io.IOUtils.closeQuietly(outputStream);
            }
            isInstalled = true;
        } else {
            isInstalled = false;
        }
        Timber.d("LocalBookPath.length: " + this.localBookFile.length());
        try {
            // A null result leaves bookInfos null.
            BookInfos infos = this.application.librarySynchronizer.loadBook(this.localBookFile, true);
            if (infos != null && isInstalled) {
                // Size and checksum are taken from the file actually written, not from the asset.
                infos.size = this.localBookFile.length();
                infos.setMd5(ChecksumUtils.computeChecksum(infos.getFile()));
                DrmInfo drmInfo = infos.getDrmInfo();
                // The bundled asset is expected to carry DRM with a licence id; when it doesn't, a
                // crash report is sent but installation goes on.
                if (drmInfo.getDrm() == DRM.NONE || StringUtils.isBlank(drmInfo.getDrmLicenseId())) {
                    CrashReports.report(new Exception("DrmInfo is not a valid DRM protected file import"), ImmutableMap.<String, String>builder().put("bookInfos", ContextHelper.describe(infos)).put("drmInfo", ContextHelper.describe(drmInfo)).build());
                }
                // The bundled copy is stored without its DRM data
                infos.drm = DRM.NONE;
                infos.adeptId = null;
                infos.drmAccount = null;
                infos.permissions = BookPermissions.NONE;
                // Saves the DRM-free record so later reads from the store see it.
                this.application.getReaderStore().update(infos);
            }
            this.bookInfos = infos;
        } catch (DRMException e) {
            Timber.d(e, "openSingleBook: DRMException");
            CrashReports.report(e, ImmutableMap.<String, String>builder().put("localBookPath", ContextHelper.describe(this.localBookFile)).put("bookInfos", ContextHelper.describe(this.bookInfos)).put("DRM", ContextHelper.describe(e.getDrm())).put("DRMErrorType", ContextHelper.describe(e.getError())).build());
        }
    }

    /** Reads the course book's record again from the library (a sync may have changed it). */
    public final void refresh() {
        // Looks up by the canonical path set in the constructor, matching the path the book was
        // loaded from.
        bookInfos = application.getReaderStore().findByPath(localBookFile.getAbsolutePath());
    }

    /** Opens the cloud account's sync settings after the first sign-in, where the sync folder is chosen. */
    public static void displaySyncPreferences() {
        BookariApplication app = BookariApplication.getInstance();
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an activity.
        app.startActivity(new Intent(app, EditIxrovelSyncPreferences.class).putExtra("FIRST_SYNC", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static boolean isExpectedBook(String ean) {
        // StringUtils.equals is null-safe, so a null ean gives false.
        return StringUtils.equals("9782700562491", ean);
    }

    public static boolean isBookEnabled() {
        return true;
    }
}
