/*
 * Holds the library's single instance, made lazily from the running application and its licence
 * manager, and derives every folder from the application's data path. getRootFolder is the data
 * path itself, the books folder is "Books" inside it, and the notes live in .user/notes inside it.
 * The edition constant supplies the codes and the web page.
 */
package com.ixrovel.android.library.model;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.services.LibraryServices;
import com.ixrovel.android.license.LicenseManager;
import com.ixrovel.bookari.apps.LoyalizrApp;

import java.io.File;

/**
 * The library of this app edition: where its books, notes and data live, and the codes it is
 * known by. One instance, made by the app's initialization.
 */
public final class Book2 {
    /** The app edition of the library (this build is the language-course one). */
    private static final LoyalizrApp EDITION = LoyalizrApp.ASSIMIL;
    private static final String DEFAULT_FOLDER_NAME = "Books";

    public static Book2 instance;

    public final Context context;
    public final LicenseManager license;
    /** The library's services, set once they are initialized. */
    public LibraryServices services;
    /** The edition's code, as analytics pages are named. */
    public final String appCode = EDITION.name;
    /** The edition's web page of books. */
    public final String libraryUrl = EDITION.defaultDfl;

    private final BookariApplication app;

    public Book2(BookariApplication app, LicenseManager license) {
        this.app = app;
        // The application doubles as the context, so the context lives as long as the process.
        this.context = app;
        this.license = license;
    }

    public static Book2 getInstance() {
        // Each call runs init, so the first caller from anywhere creates the instance.
        init();
        return instance;
    }

    /** Makes the library of the running application if it is not made yet. */
    public static synchronized void init() {
        // instance is public, so other code may set it first; init then keeps that one.
        if (instance == null) {
            BookariApplication app = BookariApplication.getInstance();
            instance = new Book2(app, app.licenseManager);
        }
    }

    /** @return the CPU architectures this device runs, comma separated */
    public static String getArchitectures() {
        // For example, a device listing two ABIs yields "arm64-v8a, armeabi-v7a", in the device's
        // order.
        return TextUtils.join(", ", Build.SUPPORTED_ABIS);
    }

    /** @return the edition's code (shown with licence errors) */
    public final int getCode() {
        return EDITION.id;
    }

    /** @return the app's data folder (books, metadata, user data) */
    public final String getBaseDir() {
        return app.appPath.getAbsolutePath();
    }

    /** @return the folder of the library, the one synchronised by default */
    public final String getRootFolder() {
        return getBaseDir();
    }

    public final String getDefaultFolderName() {
        return DEFAULT_FOLDER_NAME;
    }

    /** @return the folder that downloaded books go to */
    public final String getBooksDirectory() {
        // For a data path P this is P/Books, and getLibrary returns the same path.
        return new File(getRootFolder(), DEFAULT_FOLDER_NAME).getAbsolutePath();
    }

    /** @return the folder books are downloaded to for the reader API */
    public final String getLibrary() {
        return getBooksDirectory();
    }

    /** @return the folder of the user's notes and sketches */
    public final String getNotesDir() {
        // For a data path P this is P/.user/notes, separate from the books folder.
        return new File(new File(app.appPath, ".user"), "notes").getAbsolutePath();
    }
}
