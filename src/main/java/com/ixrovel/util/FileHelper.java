/*
 * Checks that a file holds data, and deletes files by path.
 */
package com.ixrovel.util;

import java.io.File;

/**
 * File checks and removal.
 */
public final class FileHelper {

    private FileHelper() {
    }

    /**
     * @return true when the file exists, is a plain file and is not empty
     */
    public static boolean isValidFile(File file) {
        // A directory or a zero-length file fails, so an empty download is not counted as valid.
        return file != null && file.isFile() && file.length() > 0;
    }

    /**
     * Deletes the file at the path, if there is one.
     *
     * @return true when a file was deleted
     */
    public static boolean delete(String path) {
        // A null path gives false without touching the disk, and a path with no file also gives
        // false.
        return path != null && new File(path).delete();
    }
}
