/*
 * An ImportFailedException subtype that passes the MIME type, file and message on unchanged, so
 * callers can tell an unreadable format apart.
 */
package com.ixrovel.android.library.services;

import java.io.File;

/**
 * The file's format is not one the library can read; the message is shown to the user.
 */
public final class UnsupportedFormatException extends ImportFailedException {
    public UnsupportedFormatException(String mimetype, File bookFile, String message) {
        super(mimetype, bookFile, message);
    }
}
