/*
 * Opens a single entry of a zip archive as a stream whose closing also closes the archive, so the
 * caller has one handle to release instead of two.
 */
package com.ixrovel.util;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reading from archives (an EPUB is a zip archive).
 */
public final class ArchiveUtils {

    private ArchiveUtils() {
    }

    /**
     * Access to the entries of an archive.
     */
    public static final class Entries {

        private Entries() {
        }

        /**
         * @return a stream of the entry's content, which closes the archive when it is closed; null
         * when the archive has no such entry
         */
        public static InputStream openStream(File archive, String entryPath) throws IOException {
            // The archive stays open after this method returns and is released only when the
            // caller closes the returned stream, so that stream must always be closed.
            final ZipFile zipFile = new ZipFile(archive);
            ZipEntry entry = zipFile.getEntry(entryPath);
            if (entry == null) {
                // Closed here because no returned stream will own the archive when the entry is
                // missing.
                zipFile.close();
                return null;
            }
            return new FilterInputStream(zipFile.getInputStream(entry)) {
                @Override
                public void close() throws IOException {
                    // The finally block closes the archive even when closing the entry stream
                    // throws.
                    try {
                        super.close();
                    } finally {
                        zipFile.close();
                    }
                }
            };
        }
    }
}
