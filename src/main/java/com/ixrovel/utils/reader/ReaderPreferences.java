/*
 * Builds a BookFileInfo for a book file, with or without a checksum. Both paths share
 * readEncoding, which opens the file and looks only at its first two bytes.
 */
package com.ixrovel.utils.reader;

import com.hw.util.ChecksumUtils;
import com.ixrovel.bookari.Mimetypes;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what the reader needs to know of a book file. Each call reads the file, so it is made off
 * the UI thread.
 */
public final class ReaderPreferences {

    private static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * @return the file's encoding (from its byte order mark, UTF-8 when it has none); no checksum
     */
    public BookFileInfo getBookFileInfo(File file, Mimetypes bookType) {
        return new BookFileInfo(null, readEncoding(file));
    }

    /**
     * @return the file's checksum and encoding
     */
    public BookFileInfo createBookFileInfo(File file, String mimetype) {
        return new BookFileInfo(ChecksumUtils.computeChecksum(file), readEncoding(file));
    }

    /**
     * @return "UTF-8", "UTF-16BE" or "UTF-16LE" after the byte order mark that starts the file, or
     * UTF-8 when there is none or the file can't be read
     */
    static String readEncoding(File file) {
        byte[] head = new byte[2];
        int count = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // IOUtils.read fills the buffer or stops at the end of the file and returns the count,
            // so an empty or one-byte file gives fewer than 2 and falls through to UTF-8.
            count = IOUtils.read(in, head);
        } catch (IOException e) {
            // A missing or unreadable file also ends in UTF-8 rather than an error.
            return DEFAULT_ENCODING;
        } finally {
            IOUtils.closeQuietly(in);
        }
        // Masking with 0xFF turns the signed byte into a value from 0 to 255; without it the byte
        // -2 would never equal 0xFE. Example: a file starting FE FF returns UTF-16BE.
        if (count >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
            return "UTF-16BE";
        }
        if (count >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
            return "UTF-16LE";
        }
        // Any other start, a UTF-8 byte order mark included, ends here.
        return DEFAULT_ENCODING;
    }
}
