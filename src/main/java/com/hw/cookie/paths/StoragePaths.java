/*
 * Static folder settings. BOOKS_FOLDER is fixed from AppPaths.BASE_DIR, while filesPath and
 * digitalEditionsPath stay null until start code assigns instances made by create.
 */
package com.hw.cookie.paths;

import com.hw.cookie.common.AppPaths;

/**
 * The app's storage folders.
 */
public final class StoragePaths {

    /**
     * The folder scanned for books to import by default.
     */
    public static final String BOOKS_FOLDER = AppPaths.BASE_DIR + "Assimil/books";

    /**
     * The app's private files folder, set at start.
     */
    public static StoragePaths filesPath;

    /**
     * The storage root under which the DRM library keeps its "Digital Editions" folder, set at
     * start.
     */
    public static StoragePaths digitalEditionsPath;

    /**
     * Kept exactly as passed to create; nothing checks or changes it.
     */
    public final String path;

    private StoragePaths(String path) {
        this.path = path;
    }

    public static StoragePaths create(String path) {
        return new StoragePaths(path);
    }
}
