/*
 * Checks that a file is a zip archive holding given entries. The check is a static method of the
 * nested Companion class, so it is called without the COMPANION instance.
 */
package com.ixrovel.util;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Zip archive checks.
 */
public final class ZipUtils {

    public static final Companion COMPANION = new Companion();

    private ZipUtils() {
    }

    /**
     * The checks, called as ZipUtils.Companion.x(...).
     */
    public static final class Companion {

        private Companion() {
        }

        /**
         * @return true when the archive holds every one of the named entries
         * @throws IOException when the file can't be read as a zip archive
         */
        public static boolean hasEntries(File zip, String[] entryNames) throws IOException {
            // Opening fails with IOException when the file is missing or not a readable zip.
            ZipFile zipFile = new ZipFile(zip);
            try {
                for (String name : entryNames) {
                    // A missing entry ends the search at once; an empty name array always gives
                    // true.
                    if (zipFile.getEntry(name) == null) {
                        return false;
                    }
                }
                return true;
            } finally {
                // The finally block closes the archive on the early return as well as on success.
                zipFile.close();
            }
        }
    }
}
