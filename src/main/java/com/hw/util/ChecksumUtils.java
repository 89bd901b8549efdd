/*
 * Prefixes the digest from HashUtils.md5. The null case is tested before concatenation, so an
 * unreadable file yields null, not a prefixed null.
 */
package com.hw.util;

import java.io.File;

/**
 * The checksum stored with a book: "md5://" and the MD5 of its file.
 */
public final class ChecksumUtils {

    private ChecksumUtils() {
    }

    /**
     * @return "md5://" followed by the file's MD5 in lowercase hexadecimal, or null when the file
     * can't be read
     */
    public static String computeChecksum(File file) {
        String md5 = HashUtils.md5(file);
        return md5 == null ? null : "md5://" + md5;
    }
}
