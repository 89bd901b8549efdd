/*
 * Builds the storage root path once, when the class is first loaded, from the external storage
 * directory plus a separator.
 */
package com.hw.cookie.common;

import android.os.Environment;

import java.io.File;

/**
 * Base folder of the app's files on the shared storage.
 */
public final class AppPaths {

    /**
     * The storage root, ending with a separator.
     */
    public static final String BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    private AppPaths() {
    }
}
