/*
 * Turns the "syncFolder" preference into a folder path, and paths into their stored form, through
 * PathEncoder. The singleton holds no state; resolve reads the preference and passes it to
 * resolvePath.
 */
package com.ixrovel.android.library.services;

import android.os.Environment;

import com.hw.cookie.document.metadata.PathEncoder;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.model.Book2;

/**
 * The cloud sync folder (where books received from the cloud go): stored in the "syncFolder"
 * setting in PathEncoder's form ("ext://" for the external storage), the library's root folder
 * when none is set.
 */
public final class SyncFolderResolver {
    private static final SyncFolderResolver INSTANCE = new SyncFolderResolver();

    public static SyncFolderResolver getInstance() {
        return INSTANCE;
    }

    /** The sync folder now set, as a path. */
    public static String resolve() {
        return INSTANCE.resolvePath(BookariApplication.getInstance().getAppPreferences().getString("syncFolder", null));
    }

    /** The stored form of a folder path. */
    public String toStoredPath(String path) {
        return PathEncoder.INSTANCE.encode(path);
    }

    /** The path of a stored folder; the library's root folder for none. */
    public String resolvePath(String storedPath) {
        // With no setting, the library's root folder is used.
        if (storedPath == null) {
            return Book2.getInstance().getRootFolder();
        }
        // A stored path that starts with the external prefix is rebuilt on the current external
        // storage root, with exactly one slash between. Root "/storage/emulated/0" and a stored
        // path of the prefix followed by "Books" give "/storage/emulated/0/Books". Any other value
        // is returned as stored.
        if (storedPath.startsWith(PathEncoder.EXTERNAL_PREFIX)) {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            return (root.endsWith("/") ? root : root + "/") + storedPath.substring(PathEncoder.EXTERNAL_PREFIX.length());
        }
        return storedPath;
    }
}
