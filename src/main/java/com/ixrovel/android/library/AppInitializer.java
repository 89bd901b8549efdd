/*
 * Runs the start-up sequence and fills the shared fields of BookariApplication in a fixed order.
 * It picks the app directory on external or internal storage and attaches the Book2 singleton and
 * LocalBookManager. It then creates and initializes LibraryServices, passes its database helper
 * and preferences to the application and the model, checks the native libraries and the licence
 * key file, and calls initApplicationResources. That last call reads appPath, databaseSource,
 * libraryServices and licenseManager, so it must stay after the steps that set them. DRM set-up is
 * queued as a DrmInitTask on the main thread once everything else has run.
 */
package com.ixrovel.android.library;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.library.services.LibraryServices;
import com.ixrovel.android.library.util.CssPreferenceManager;
import com.ixrovel.android.license.LicenseManager;
import com.ixrovel.android.prefs.PreferenceDataStoreFactory;
import com.ixrovel.android.utils.StorageUtils;
import com.ixrovel.util.network.CredentialsProviderFactory;

import logging.core.Logger;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.apache.commons.io.IOUtils;

public final class AppInitializer implements Runnable {

    private final BookariApplication app;

    private final Activity activity;

    @Override
    public final void run() {
        // StorageUtils decides which storage to use, and the directory is named "Assimil" either
        // way. getDatabasePath and the metadata folders later resolve under this appPath.
        boolean useExternalStorage = StorageUtils.useExternalStorage(app);
        if (useExternalStorage) {
            app.appPath = new File(StorageUtils.getStorageRoot(), "Assimil");
        } else {
            app.appPath = new File(app.getFilesDir(), "Assimil");
        }

        // Initialize Model.
        LicenseManager license = app.licenseManager;
        // The model is a process-wide singleton. It is built only once, with the licence manager
        // present at that moment, and reused on later runs.
        if (Book2.instance == null) {
            Book2.instance = new Book2(app, license);
        }
        app.libraryModel = Book2.instance;
        LocalBookManager.getInstance(app);

        // mkdirs returns false when the directory already exists, so created is normally false
        // after the first launch.
        boolean created = app.appPath.mkdirs();
        Logger.debug("***** appPath: " + app.appPath.getAbsolutePath() + ", mkdirs --> " + created);

        // Initialize services

        app.libraryServices = new LibraryServices(app);
        app.libraryServices.initialize();

        app.databaseSource = app.libraryServices.getDatabaseHelper();
        app.libraryModel.services = app.libraryServices;

        CredentialsProviderFactory.install(PreferenceDataStoreFactory.create(app.getPreferences()));

        CssPreferenceManager.initialize();

        try {
            app.getAppPreferences();
        } catch (UnsatisfiedLinkError err) {
            Logger.error(err);

            // Only fail on devices older than Android 4.1
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                app.nativeLibsUnavailable = true;
            else throw err;
        }

        // Check the licence key file; it is created when missing
        LicenseManager licenseManager = app.licenseManager;
        FileInputStream keyStream = null;
        // Any failure other than a missing file is only logged. closeQuietly accepts the null
        // stream left when opening failed, and the strategy below is initialized in every case.
        try {
            keyStream = licenseManager.context.openFileInput("ixrovel");
        } catch (FileNotFoundException e) {
            licenseManager.createKeyFile();
        } catch (Exception e) {
            Log.e("LicenceManager", "KEY_FILE not found or not readable", e);
        } finally {
            IOUtils.closeQuietly(keyStream);
        }
        licenseManager.strategy.initialize();

        app.initApplicationResources();

        // The DRM task is queued to the main thread rather than run inline, so it starts only
        // after run has returned.
        AndroidSchedulers.mainThread().scheduleDirect(new DrmInitTask(app, activity));
    }

    public AppInitializer(BookariApplication app, Activity activity) {
        this.app = app;
        this.activity = activity;
    }
}
