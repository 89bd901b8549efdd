/*
 * Lazily creates one shared instance bound to the application object. It reads the app's label and
 * version name from the package manager on each call.
 */
package com.ixrovel.android.library.model;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixrovel.android.library.BookariApplication;

/**
 * The app as a reading system: its name and version (told to the pages the reader shows).
 */
public final class AndroidDeviceInformation {
    private static AndroidDeviceInformation instance;

    private final Context context;

    private AndroidDeviceInformation(Context context) {
        this.context = context;
    }

    public static synchronized AndroidDeviceInformation getInstance() {
        // Synchronized, so concurrent first calls still make a single instance.
        if (instance == null) {
            instance = new AndroidDeviceInformation(BookariApplication.getInstance());
        }
        return instance;
    }

    public String getApplicationName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** @return the app's version name, "" when unknown */
    public String getVersionName() {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A package may declare no version name; callers then get "", the same as when the
            // package lookup fails.
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
