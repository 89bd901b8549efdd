/*
 * Answers where files live. Several names return the shared storage root as a File or a path.
 * listStorageFiles works out each volume's root from the app's folder on that volume. The rest
 * report a volume's state, the temp folder, and whether writing to shared storage is both
 * permitted and possible.
 */
package com.ixrovel.android.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's storage: the shared (external) storage, its volumes, and temporary files.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /** The shared storage's root folder. */
    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    public static String getStorageRoot() {
        return getExternalStorageDir().getAbsolutePath();
    }

    public static String getRootPath() {
        return getStorageRoot();
    }

    /** The path of the default volume, as the volumes listed by {@link #listStorageFiles} give it. */
    public static String getDefaultPath() {
        return getStorageRoot();
    }

    /** The folder the file pickers start in: the shared storage's root. */
    public static File getDefaultFolder() {
        return getExternalStorageDir();
    }

    public static String getDefaultFolderPath() {
        return getDefaultFolder().getAbsolutePath();
    }

    public static String getDefaultDirectory() {
        return getDefaultFolderPath();
    }

    /**
     * The root folders of the storage volumes the app can see (the shared storage and any SD card),
     * found from the app's folder on each volume.
     */
    public static List<File> listStorageFiles(Context context) {
        List<File> volumes = new ArrayList<>();
        // getExternalFilesDirs gives one app folder per volume, the first on the primary shared
        // storage; an entry is null when its volume isn't available.
        for (File appFolder : context.getExternalFilesDirs(null)) {
            if (appFolder == null) {
                continue;
            }
            String path = appFolder.getAbsolutePath();
            // Cutting at "/Android/data/" turns /storage/1234-ABCD/Android/data/pkg/files into
            // /storage/1234-ABCD. A path that lacks that segment, or starts with it (index 0), is
            // kept whole.
            int android = path.indexOf("/Android/data/");
            volumes.add(android > 0 ? new File(path.substring(0, android)) : appFolder);
        }
        return volumes;
    }

    /** The state of the volume holding the file: "mounted", "mounted_ro", "removed", ... */
    public static String getVolumeState(File volume) {
        return EnvironmentCompat.getStorageState(volume);
    }

    /** The folder for temporary files (the app's cache). */
    public static File getTempDir() {
        // Built from the java.io.tmpdir property on each call; the folder is not created or
        // checked.
        return new File(System.getProperty("java.io.tmpdir"));
    }

    /** True when the app holds the permission to write the shared storage. */
    public static boolean hasStorageAccess(Context context) {
        // Only checks the runtime permission, not whether the storage is mounted;
        // useExternalStorage adds that check.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** True when the shared storage is mounted and writable by the app; else files stay private. */
    public static boolean useExternalStorage(Context context) {
        // Both conditions must hold, so a granted permission on read-only media
        // (MEDIA_MOUNTED_READ_ONLY) still gives false.
        return hasStorageAccess(context) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
