/*
 * Unchecked exception carrying the mimetype and the file of a failed import, so the caller can
 * report which file failed.
 */
package com.ixrovel.android.library.services;

import java.io.File;

/**
 * A downloaded or chosen file could not be added to the library.
 */
public class ImportFailedException extends RuntimeException {
    private final String mimetype;
    private final File bookFile;

    public ImportFailedException(String mimetype, File bookFile) {
        // The default message is "Import failed: " followed by the file's path.
        this(mimetype, bookFile, "Import failed: " + bookFile);
    }

    protected ImportFailedException(String mimetype, File bookFile, String message) {
        super(message);
        this.mimetype = mimetype;
        this.bookFile = bookFile;
    }

    public String getMimetype() {
        return mimetype;
    }

    public File getBookFile() {
        return bookFile;
    }
}
