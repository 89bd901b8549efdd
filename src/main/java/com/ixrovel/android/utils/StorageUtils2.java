package com.ixrovel.android.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

/**
 * Whether the app may and can keep its files on the shared storage.
 */
public final class StorageUtils2 {

    private StorageUtils2() {
    }

    /** True when the app holds the permission to write the shared storage. */
    public static boolean hasStorageAccess(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** True when the shared storage is mounted and writable by the app; else files stay private. */
    public static boolean useExternalStorage(Context context) {
        return hasStorageAccess(context) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
