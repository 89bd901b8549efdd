/*
 * Streams a file through MessageDigest and turns every failure into a logged warning and a null
 * result.
 */
package com.hw.util;

import com.ixrovel.util.ByteUtils;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import logging.core.Logger;

/**
 * File digests.
 */
public final class HashUtils {

    private HashUtils() {
    }

    /**
     * @return the MD5 of the file's content in lowercase hexadecimal, or null when it can't be read
     */
    public static String md5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Fixed 8192-byte chunks keep memory use flat whatever the file size; update takes
            // only count bytes, because the last read usually fills only part of the buffer.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            return ByteUtils.toHex(digest.digest());
        } catch (Exception e) {
            Logger.warn("md5 failed for " + file, e);
            return null;
        } finally {
            // Runs on success and on failure; in is still null when the stream could not be
            // opened, which closeQuietly ignores.
            IOUtils.closeQuietly(in);
        }
    }
}
