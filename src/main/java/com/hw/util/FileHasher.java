package com.hw.util;

import java.io.File;

/**
 * The hash a book file is compared on after a cloud download.
 */
public final class FileHasher {

    private FileHasher() {
    }

    /**
     * @return the MD5 of the file in lowercase hexadecimal, or null when it can't be read
     */
    public static String hash(File file) {
        return HashUtils.md5(file);
    }
}
